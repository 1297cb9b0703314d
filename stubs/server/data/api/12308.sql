-- The coach-ticket API's own data (api.12308.com): start cities, the destinations of each start
-- city, and the trips of each route. A trip runs on the days from_day to to_day counted from
-- today (0 is today), at start_time, and arrives minutes later.
CREATE TABLE start_city (cityName TEXT, cityFullPinyin TEXT, cityShortPinyin TEXT, province TEXT, presell TEXT, status TEXT);
INSERT INTO start_city VALUES ('广州', 'guangzhou', 'gz', '广东', '10', '1');
INSERT INTO start_city VALUES ('深圳', 'shenzhen', 'sz', '广东', '10', '1');
INSERT INTO start_city VALUES ('佛山', 'foshan', 'fs', '广东', '7', '1');
CREATE TABLE end_city (startCityName TEXT, lastPlaceName TEXT, lastPlaceFullPinyin TEXT, lastPlaceShortPinyin TEXT, province TEXT);
INSERT INTO end_city VALUES ('广州', '深圳', 'shenzhen', 'sz', '广东');
INSERT INTO end_city VALUES ('广州', '珠海', 'zhuhai', 'zh', '广东');
INSERT INTO end_city VALUES ('深圳', '广州', 'guangzhou', 'gz', '广东');
INSERT INTO end_city VALUES ('佛山', '广州', 'guangzhou', 'gz', '广东');
CREATE TABLE schedule (scheduleId TEXT, startCityName TEXT, startStationName TEXT, lastPlaceName TEXT, busNumber TEXT, busType TEXT, start_time TEXT, minutes INTEGER, distance TEXT, fullPrice TEXT, halfPrice TEXT, totalSeats TEXT, from_day INTEGER, to_day INTEGER);
INSERT INTO schedule VALUES ('1001', '广州', '天河客运站', '深圳', 'K1', '大型高一', '07:45', 150, '150', '60', '30', '45', 0, 6);
INSERT INTO schedule VALUES ('1002', '广州', '省汽车站', '深圳', 'K3', '中型中级', '09:30', 160, '148', '65', '33', '30', 0, 2);
INSERT INTO schedule VALUES ('1003', '广州', '芳村客运站', '珠海', 'Z1', '大型高一', '08:10', 140, '135', '70', '35', '45', 1, 6);
INSERT INTO schedule VALUES ('1004', '深圳', '福田汽车站', '广州', 'S2', '大型高一', '10:00', 150, '150', '60', '30', '45', 0, 6);
INSERT INTO schedule VALUES ('1005', '佛山', '佛山汽车站', '广州', 'F1', '中型中级', '13:20', 60, '30', '20', '10', '30', 0, 6);
