-- live/v1 (MMLiveFragment -> db_live, opened at version 5): qkmedia.data.MMVideo, table table_live.
-- live_url is the stream as stored; live_image is relative to the CDN's /qkmedia.
PRAGMA user_version = 5;
CREATE TABLE table_live (live_id INTEGER PRIMARY KEY, live_name NTEXT, live_des NTEXT, live_url NTEXT,
  live_image NTEXT, live_type NTEXT, amount INTEGER, sort_no INTEGER);
INSERT INTO table_live VALUES (1, '小美的歌房', '每晚八点，点歌陪你回家。', 'http://127.0.0.1:18082/qkmedia/live/1.mp4', 'live/1.png', 'music', 328, 1);
INSERT INTO table_live VALUES (2, '路况直播间', '早晚高峰的实时路况。', 'http://127.0.0.1:18082/qkmedia/live/2.mp4', 'live/2.png', 'talk', 120, 2);
INSERT INTO table_live VALUES (3, '美食夜话', '和主播一起找夜宵。', 'http://127.0.0.1:18082/qkmedia/live/3.mp4', 'live/3.png', 'food', 86, 3);
