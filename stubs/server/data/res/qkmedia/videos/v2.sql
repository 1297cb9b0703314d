-- videos/v2 (MediaManager -> db_video, opened at version 5): qkmedia.data Video, VideoCategory,
-- VideoCategoryVideosTable, VideoCollocation. Paths are relative to the CDN's /qkmedia.
PRAGMA user_version = 5;
CREATE TABLE table_video (video_id INTEGER PRIMARY KEY, video_name NTEXT, video_des NTEXT, video_thumbnail NTEXT,
  video_duration INTEGER, look_ts INTEGER, video_size INTEGER, vip INTEGER, hot INTEGER, fresh INTEGER,
  amount INTEGER, passion INTEGER, hd INTEGER, recommend INTEGER, several INTEGER, last_time NTEXT);
INSERT INTO table_video VALUES (1, '城市之光', '一位流浪汉与盲眼卖花女的故事。', 'videos/thumb/1.png', 5220, 0, 1048576, 0, 90, 1, 1200, 8, 1, 1, 1, NULL);
INSERT INTO table_video VALUES (2, '海上钢琴师', '一生未曾下船的钢琴天才。', 'videos/thumb/2.png', 9900, 0, 2097152, 1, 80, 0, 900, 9, 1, 1, 1, NULL);
INSERT INTO table_video VALUES (3, '周末去哪儿', '城市周边的短途旅行，共两集。', 'videos/thumb/3.png', 1500, 0, 524288, 0, 70, 1, 300, 6, 0, 0, 2, NULL);
INSERT INTO table_video VALUES (4, '熊猫的一天', '成都基地里的大熊猫。', 'videos/thumb/4.png', 600, 0, 262144, 0, 60, 1, 500, 7, 0, 0, 1, NULL);
INSERT INTO table_video VALUES (5, '下架的旧片', '服务器已不再提供此片。', 'videos/thumb/5.png', 3600, 0, 1048576, 0, 50, 0, 100, 5, 0, 0, 1, NULL);
CREATE TABLE video_collocation_table (video_id INTEGER, video_url NTEXT, video_index INTEGER);
INSERT INTO video_collocation_table VALUES (1, 'videos/media/1.mp4', 1);
INSERT INTO video_collocation_table VALUES (2, 'videos/media/2.mp4', 1);
INSERT INTO video_collocation_table VALUES (3, 'videos/media/3.mp4', 1);
INSERT INTO video_collocation_table VALUES (3, 'videos/media/4.mp4', 2);
INSERT INTO video_collocation_table VALUES (4, 'videos/media/4.mp4', 1);
INSERT INTO video_collocation_table VALUES (5, 'videos/media/5.mp4', 1);
CREATE TABLE video_cat_table (vcat_id INTEGER PRIMARY KEY, vcat_name NTEXT, vcat_img NTEXT, last_time NTEXT, sort_no INTEGER);
INSERT INTO video_cat_table VALUES (1, '电影', 'videos/cat/1.png', NULL, 1);
INSERT INTO video_cat_table VALUES (2, '旅行', 'videos/cat/2.png', NULL, 2);
INSERT INTO video_cat_table VALUES (3, '纪录片', 'videos/cat/3.png', NULL, 3);
CREATE TABLE video_cat_table_videos (video_id INTEGER, vcat_id INTEGER, sort_no INTEGER);
INSERT INTO video_cat_table_videos VALUES (1, 1, 1);
INSERT INTO video_cat_table_videos VALUES (2, 1, 2);
INSERT INTO video_cat_table_videos VALUES (5, 1, 3);
INSERT INTO video_cat_table_videos VALUES (3, 2, 1);
INSERT INTO video_cat_table_videos VALUES (4, 3, 1);
