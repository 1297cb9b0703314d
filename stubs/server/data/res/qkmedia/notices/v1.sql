-- notices/v1 (qkmedia.data.Notice, table notice): the Home notice bubble shows the first row
CREATE TABLE notice (id INTEGER PRIMARY KEY, text TEXT, action TEXT, param TEXT);
INSERT INTO notice VALUES (1, '车载Wi-Fi今日起全线免费，欢迎体验', 'www', 'http://127.0.0.1:18081/portal/ui/o2o/find.html');
INSERT INTO notice VALUES (2, '新片上架：周末电影专场', 'video', '3');
