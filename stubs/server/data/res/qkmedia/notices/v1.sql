-- notices/v1 (NoticeView -> notice.db, opened at version 5): qkmedia.data.Notice, table notice.
-- The Home notice bubble shows the first row.
PRAGMA user_version = 5;
CREATE TABLE notice (id INTEGER PRIMARY KEY, text NTEXT, action NTEXT, param NTEXT);
INSERT INTO notice VALUES (1, '车载Wi-Fi全线免费，上车即可看电影', 'video', '1');
INSERT INTO notice VALUES (2, '新片上架：周末去哪儿', 'video', '3');
