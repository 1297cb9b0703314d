-- ads/v1 (the ad module's ResManager -> <device id>.db, opened at version 4): qkad.data ADBaseData
-- (table_ad) and AppData (table_app). loc is the slot's short name (ADLoc), type image or video,
-- t_extra the media and quantity its seconds; the client takes the rows of system 0 (all) or
-- 1 (Android). Media and APK paths are relative to the CDN's /qkmedia.
PRAGMA user_version = 4;
CREATE TABLE table_ad (ad_id TEXT, loc TEXT, loc_index INTEGER, type TEXT, t_extra TEXT, quantity INTEGER,
  action TEXT, a_extra TEXT, last_time TEXT, system INTEGER);
INSERT INTO table_ad VALUES ('ad101', 'ast', 1, 'image', 'ads/start.png', 3, 'url', 'http://127.0.0.1:18081/portal/ui/o2o/find.html', '2027-06-30', 1);
INSERT INTO table_ad VALUES ('ad102', 'sup', 1, 'video', 'ads/speedup.mp4', 5, 'url', 'http://127.0.0.1:18081/portal/ui/o2o/find.html', '2027-06-30', 0);
INSERT INTO table_ad VALUES ('ad103', 'vbp', 1, 'video', 'ads/before.mp4', 5, 'url', 'http://127.0.0.1:18081/portal/ui/o2o/find.html', '2027-06-30', 0);
INSERT INTO table_ad VALUES ('ad104', 'vpe', 1, 'image', 'ads/pause.png', 0, 'apk', 'com.example.citymap', '2027-06-30', 1);
INSERT INTO table_ad VALUES ('ad105', 'vap', 1, 'video', 'ads/after.mp4', 5, 'url', 'http://127.0.0.1:18081/portal/ui/o2o/find.html', '2027-06-30', 0);
INSERT INTO table_ad VALUES ('ad106', 'vhv', 1, 'video', 'ads/home.mp4', 5, 'url', 'http://127.0.0.1:18081/portal/ui/o2o/find.html', '2027-06-30', 1);
-- for another system: no client here takes it
INSERT INTO table_ad VALUES ('ad107', 'ast', 2, 'image', 'ads/pause.png', 3, 'url', 'http://127.0.0.1:18081/portal/ui/o2o/find.html', '2027-06-30', 2);
CREATE TABLE table_app (appinfo_pkg_name TEXT PRIMARY KEY, appinfo_icon_url TEXT, appinfo_name TEXT, appinfo_desc TEXT,
  appinfo_apk_url TEXT, appinfo_apk_size INTEGER, appinfo_app_tag INTEGER);
INSERT INTO table_app VALUES ('com.example.citymap', 'games/com.example.citymap/icon.png', '城市地图', '公交沿线的离线地图', 'games/com.example.citymap/citymap.apk', 1523, 0);
