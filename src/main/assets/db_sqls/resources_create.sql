-- table of the media resources (streams) of the videos
CREATE TABLE IF NOT EXISTS resources (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  key TEXT NOT NULL UNIQUE,
  name TEXT,
  video_key TEXT,
  url TEXT,
  quality TEXT,
  ext TEXT,
  mimeType TEXT,
  avType INTEGER,
  codec TEXT,
  duration TEXT,
  durationSeconds INTEGER,
  fps INTEGER,
  width INTEGER,
  height INTEGER,
  bitrate INTEGER
);
-- each resource with the size and local file of its download, if any
CREATE VIEW IF NOT EXISTS resource_info AS
  SELECT resources.*, downloads._size AS _size, downloads._data AS _data
  FROM resources LEFT JOIN downloads ON downloads.key = resources.key;
