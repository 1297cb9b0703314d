-- The DianPing API's own data (api.dianping.com): businesses by city and category, and deals.
-- Images are placeholders on the CDN stand-in; the pages are made by ApiServer (/h5/...).
CREATE TABLE business (business_id INTEGER, name TEXT, branch_name TEXT, address TEXT, telephone TEXT, city TEXT, category TEXT, categories TEXT, regions TEXT, latitude REAL, longitude REAL, avg_rating REAL, product_score REAL, avg_price INTEGER, has_deal INTEGER, deal_count INTEGER);
INSERT INTO business VALUES (6001, '老广茶楼', '天河店', '天河路 100 号', '020-11112222', '广州', '美食', '粤菜,早茶', '天河区', 23.13, 113.32, 4.5, 8.6, 60, 1, 2);
INSERT INTO business VALUES (6002, '潮汕牛肉火锅', '体育西店', '体育西路 8 号', '020-33334444', '广州', '美食', '火锅', '天河区', 23.13, 113.33, 4.0, 8.9, 90, 1, 1);
INSERT INTO business VALUES (6003, '街角面馆', NULL, '中山五路 3 号', '020-55556666', '广州', '美食', '面馆', '越秀区', 23.12, 113.27, 3.5, 7.2, 25, 0, 0);
INSERT INTO business VALUES (6004, '海景酒店', NULL, '深南大道 1 号', '0755-12345678', '深圳', '酒店', '酒店', '福田区', 22.54, 114.06, 4.5, 8.0, 400, 1, 1);
INSERT INTO business VALUES (6005, '湾畔客栈', NULL, '滨海路 2 号', '0755-87654321', '深圳', '酒店', '客栈', '南山区', 22.52, 113.93, 4.0, 7.5, 220, 1, 1);
INSERT INTO business VALUES (6006, '椰林烧鹅', NULL, '福华路 6 号', '0755-22223333', '深圳', '美食', '粤菜,烧腊', '福田区', 22.54, 114.05, 4.0, 8.1, 55, 1, 1);
CREATE TABLE deal (deal_id TEXT, business_id INTEGER, city TEXT, category TEXT, title TEXT, description TEXT, list_price REAL, current_price REAL);
INSERT INTO deal VALUES ('1-7001', 6001, '广州', '美食', '老广茶楼早茶双人餐', '虾饺、烧卖、肠粉各一份', 98, 68);
INSERT INTO deal VALUES ('1-7002', 6001, '广州', '美食', '老广茶楼 50 元代金券', '全场通用', 50, 40);
INSERT INTO deal VALUES ('1-7003', 6002, '广州', '美食', '牛肉火锅四人餐', '鲜切牛肉拼盘', 328, 238);
INSERT INTO deal VALUES ('1-7004', 6004, '深圳', '酒店', '海景酒店高级大床房一晚', '含双早', 688, 458);
INSERT INTO deal VALUES ('1-7005', 6005, '深圳', '酒店', '湾畔客栈海景房一晚', '近海边', 398, 268);
INSERT INTO deal VALUES ('1-7006', 6006, '深圳', '美食', '椰林烧鹅双人套餐', '烧鹅半只', 128, 88);
