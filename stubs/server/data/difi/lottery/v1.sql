-- The points lottery (qkmedia LotteryManager -> <DIFI_HOST>/lottery/v1.su2db, opened as db_lottery
-- version 1). The app shows the first lottery; the bus server stand-in draws from the same rows:
-- consume points a draw, daily draws a day (0: no limit), open from commenced to expired.
-- Awards: commodity_sum is the stock; the award without stock is "no prize"; flags 1 a coupon
-- (commodity_id is the coupon's ticket_id in qkmedia/shop/v1), flags 2 a big prize.
-- showbill is the poster, served on DIFI_HOST (lottery/showbill.png).
PRAGMA user_version = 1;

CREATE TABLE table_lottery (id INTEGER PRIMARY KEY, title NTEXT, detailed NTEXT, showbill NTEXT,
  consume INTEGER, daily INTEGER, commenced NTEXT, expired NTEXT, sort_no INTEGER);
INSERT INTO table_lottery VALUES (1, '公交刮刮乐', '每刮一次消耗20积分，奖品有餐厅代金券、公交卡充值和平板电脑。', 'lottery/showbill.png', 20, 0, date('now', '-7 day'), date('now', '+30 day'), 1);
INSERT INTO table_lottery VALUES (2, '每日一刮', '每天可刮一次，每次消耗10积分。', 'lottery/showbill.png', 10, 1, date('now', '-7 day'), date('now', '+30 day'), 2);
INSERT INTO table_lottery VALUES (3, '国庆刮刮乐', '活动已结束。', 'lottery/showbill.png', 20, 0, date('now', '-60 day'), date('now', '-30 day'), 3);
INSERT INTO table_lottery VALUES (4, '元旦刮刮乐', '活动尚未开始。', 'lottery/showbill.png', 20, 0, date('now', '+10 day'), date('now', '+40 day'), 4);

CREATE TABLE table_lottery_awards (id INTEGER PRIMARY KEY, lottery_id INTEGER, commodity_id INTEGER,
  name NTEXT, description NTEXT, unit NTEXT, url NTEXT, commodity_sum INTEGER, flags INTEGER);
INSERT INTO table_lottery_awards VALUES (1, 1, 0, '谢谢参与', '下次好运', '', '', 0, 0);
INSERT INTO table_lottery_awards VALUES (2, 1, 2, '西关糖水10元代金券', '满30元可用', '张', '', 100, 1);
INSERT INTO table_lottery_awards VALUES (3, 1, 0, '公交卡充值50元', '充入乘车卡', '份', '', 5, 0);
INSERT INTO table_lottery_awards VALUES (4, 1, 0, '平板电脑', '大奖', '台', '', 1, 2);
INSERT INTO table_lottery_awards VALUES (5, 2, 0, '谢谢参与', '下次好运', '', '', 0, 0);
INSERT INTO table_lottery_awards VALUES (6, 2, 1, '天河点心铺8.5折券', '每桌限用一张', '张', '', 50, 1);
INSERT INTO table_lottery_awards VALUES (7, 3, 0, '谢谢参与', '下次好运', '', '', 0, 0);
INSERT INTO table_lottery_awards VALUES (8, 4, 0, '谢谢参与', '下次好运', '', '', 0, 0);
