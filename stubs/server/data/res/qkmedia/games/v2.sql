-- games/v2 (AppManager and QuickMediaService -> apps, opened at version 5): qkmedia.data App
-- (table_app; download 1 marks the app QuickMediaService fetches by itself) and AppTaskStep
-- (table_app_points: per task app, action 2 install and 4 run with its seconds, and the points each
-- earns, read by the bus server's 11/4 and 11/5 too). Paths are relative to the CDN's /qkmedia.
PRAGMA user_version = 5;
CREATE TABLE table_app (appinfo_pkg_name NTEXT PRIMARY KEY, appinfo_icon_url NTEXT, appinfo_name NTEXT,
  appinfo_desc NTEXT, appinfo_version NTEXT, appinfo_apk_url NTEXT, appinfo_apk_size INTEGER,
  appinfo_screenshot_urls NTEXT, appinfo_app_type INTEGER, appinfo_app_tag INTEGER, last_time NTEXT,
  sort_no INTEGER, download INTEGER);
INSERT INTO table_app VALUES ('com.example.citymap', 'games/com.example.citymap/icon.png', '城市地图', '公交沿线的离线地图', '1.0', 'games/com.example.citymap/citymap.apk', 1523, NULL, 0, 1, '2027-06-30', 1, 1);
INSERT INTO table_app VALUES ('com.example.busquiz', 'games/com.example.busquiz/icon.png', '公交答题', '答题赢积分', '1.0', 'games/com.example.busquiz/busquiz.apk', 1523, 'games/com.example.busquiz/shot1.png|games/com.example.busquiz/shot2.png', 1, 1, '2027-06-30', 2, 0);
CREATE TABLE table_app_points (id INTEGER PRIMARY KEY, resver INTEGER, app_id INTEGER, appinfo_pkg_name NTEXT,
  action INTEGER, duration INTEGER, points INTEGER);
INSERT INTO table_app_points VALUES (1, 2, 1, 'com.example.citymap', 2, 0, 10);
INSERT INTO table_app_points VALUES (2, 2, 1, 'com.example.citymap', 4, 3, 20);
INSERT INTO table_app_points VALUES (3, 2, 2, 'com.example.busquiz', 2, 0, 10);
INSERT INTO table_app_points VALUES (4, 2, 2, 'com.example.busquiz', 4, 4, 20);
