-- ad/v3 (qkmedia AdManager -> db_ads, opened at version 5): qkmedia.data AdData (table_ad: type 0
-- video, 1 image; url relative to the CDN's /qkmedia) and AdVideoTaskInfo (table_ad_points: the
-- points a watched ad video earns, read by the bus server's 11/3 too).
PRAGMA user_version = 5;
CREATE TABLE table_ad (id INTEGER PRIMARY KEY, name NTEXT, url NTEXT, type INTEGER, place INTEGER, last_time NTEXT,
  quantity INTEGER, sort_no INTEGER, link NTEXT);
INSERT INTO table_ad VALUES (1, '城市地图', 'ad/media/1.mp4', 0, 0, '2027-06-30', 2, 1, NULL);
INSERT INTO table_ad VALUES (2, '公交答题', 'ad/media/2.mp4', 0, 0, '2027-06-30', 2, 2, NULL);
CREATE TABLE table_ad_points (id INTEGER PRIMARY KEY, resver INTEGER, video_id INTEGER, points INTEGER);
INSERT INTO table_ad_points VALUES (1, 3, 1, 10);
INSERT INTO table_ad_points VALUES (2, 3, 2, 5);
