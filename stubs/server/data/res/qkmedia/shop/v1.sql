-- The shop database (shop/v1.su2db) that FoodManager downloads: the O2O shops (businesses), the
-- food videos whose DianPing businesses FoodInfoActivity finds (table_food), and the shops'
-- coupons. Tables and columns of FoodShop, FoodVideo and Coupon; prices are in fen (1/100 yuan).
-- FoodManager opens db_food at version 1.
PRAGMA user_version = 1;
CREATE TABLE businesses (shop_id INTEGER PRIMARY KEY, shop_type INTEGER, city TEXT, area TEXT, name TEXT, station TEXT, v_url TEXT, img_url TEXT, "call" INTEGER, lon REAL, lan REAL, address TEXT, recommen TEXT, per_expense REAL, sort INTEGER);
INSERT INTO businesses VALUES (101, 1, '广州', '天河区', '天河点心铺', '天河客运站', NULL, 'shop/101.jpg', 1, 113.34, 23.17, '燕岭路 12 号', '虾饺、叉烧包', 3500, 1);
INSERT INTO businesses VALUES (102, 1, '广州', '越秀区', '西关糖水', '省汽车站', NULL, 'shop/102.jpg|shop/101.jpg', 1, 113.25, 23.15, '环市西路 5 号', '双皮奶', 1800, 2);
INSERT INTO businesses VALUES (103, 1, '深圳', '福田区', '福田粥铺', '福田汽车站', NULL, 'shop/103.jpg', 0, 114.05, 22.53, '深南中路 20 号', '生滚粥', 2500, 3);
CREATE TABLE table_food (food_id INTEGER PRIMARY KEY, title TEXT, url TEXT, icon TEXT, price REAL, keyword TEXT, city TEXT, district TEXT, station TEXT, sort INTEGER);
INSERT INTO table_food VALUES (201, '早茶一盅两件', 'food/201.mp4', 'food/201.jpg', 6800, '茶楼', '广州', '天河区', '天河客运站', 1);
INSERT INTO table_food VALUES (202, '深夜牛肉火锅', 'food/202.mp4', 'food/202.jpg', 9000, '火锅', '广州', '天河区', '体育西', 2);
INSERT INTO table_food VALUES (203, '椰林烧鹅', NULL, 'food/203.jpg,food/201.jpg', 5500, '烧鹅', '深圳', '福田区', '福田汽车站', 3);
INSERT INTO table_food VALUES (204, '客家酿豆腐', 'food/201.mp4', 'food/201.jpg', 3000, '酿豆腐', '深圳', '南山区', '南山汽车站', 4);
CREATE TABLE coupons (ticket_id INTEGER PRIMARY KEY, name TEXT, rule TEXT, type INTEGER, price INTEGER, expire TEXT, shop_id INTEGER, shop_type INTEGER, commenced INTEGER, sort INTEGER);
INSERT INTO coupons VALUES (1, '天河点心铺 8.5 折', '每桌限用一张', 1, 85, date('now', '+30 days'), 101, 1, 1, 1);
INSERT INTO coupons VALUES (2, '西关糖水 10 元代金券', '满 30 元可用', 2, 1000, date('now', '+15 days'), 102, 1, 1, 2);
INSERT INTO coupons VALUES (3, '福田粥铺 5 元优惠券', '到店出示', 3, 500, date('now', '-1 days'), 103, 1, 1, 3);
