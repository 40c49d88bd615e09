-- Tables of the program, created at every start (spring.sql.init). Columns are the snake_case of the
-- bean keys; the framework stand-in reads them back from the database's metadata.

CREATE TABLE IF NOT EXISTS CP_PROJECT (
  project_code VARCHAR(64) NOT NULL PRIMARY KEY,
  project_name VARCHAR(255),
  project_manager VARCHAR(255),
  url VARCHAR(255),
  status INT,
  is_create_db INT,
  database_type VARCHAR(64),
  is_history INT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_PROJECT_MEMBERS (
  member_id VARCHAR(64) NOT NULL PRIMARY KEY,
  project_code VARCHAR(64),
  user_id VARCHAR(64),
  user_name VARCHAR(255),
  gitee_login VARCHAR(255),
  role VARCHAR(64),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_ARTIFACT (
  artifact_id VARCHAR(64) NOT NULL PRIMARY KEY,
  project_code VARCHAR(64),
  group_id VARCHAR(255),
  artifact_type INT,
  artifact_group VARCHAR(255),
  artifact_name VARCHAR(255),
  table_prefix VARCHAR(64),
  html_url VARCHAR(255),
  build_url VARCHAR(255),
  build_file_name VARCHAR(255),
  yourconfig TEXT,
  status INT,
  buildable INT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_artifact_version_history (
  history_id VARCHAR(64) NOT NULL PRIMARY KEY,
  artifact_id VARCHAR(64),
  project_code VARCHAR(64),
  build_version VARCHAR(255),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_version (
  version_id VARCHAR(64) NOT NULL PRIMARY KEY,
  project_code VARCHAR(64),
  product_version VARCHAR(255),
  is_publish INT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_version_dependent (
  dependent_id VARCHAR(64) NOT NULL PRIMARY KEY,
  version_id VARCHAR(64),
  dependent_artifact_id VARCHAR(64),
  dependent_type VARCHAR(64),
  dependent_version VARCHAR(255),
  is_publish INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_version_description (
  description_id VARCHAR(64) NOT NULL PRIMARY KEY,
  version_id VARCHAR(64),
  description TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_build_record (
  record_id VARCHAR(64) NOT NULL PRIMARY KEY,
  project_code VARCHAR(64),
  artifact_id VARCHAR(64),
  artifact_type INT,
  branch_name VARCHAR(255),
  build_number INT,
  builder_user_name VARCHAR(255),
  build_result VARCHAR(64),
  is_building INT,
  cost VARCHAR(255),
  cost_millisecond BIGINT,
  complete_date DATETIME,
  complete_year INT,
  complete_month INT,
  complete_day INT,
  complete_week INT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_build_param (
  build_param_id VARCHAR(64) NOT NULL PRIMARY KEY,
  record_id VARCHAR(64),
  param_key VARCHAR(255),
  param_value VARCHAR(255),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_build_process_result (
  build_result_id VARCHAR(64) NOT NULL PRIMARY KEY,
  record_id VARCHAR(64),
  artifact_id VARCHAR(64),
  result_type VARCHAR(255),
  result_status VARCHAR(255),
  result_path VARCHAR(255),
  result_attchment_type VARCHAR(64),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_Middleware (
  middleware_id VARCHAR(64) NOT NULL PRIMARY KEY,
  host VARCHAR(255),
  port VARCHAR(64),
  username VARCHAR(255),
  password VARCHAR(255),
  is_ssl INT,
  type INT,
  status INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS CP_project_middleware (
  project_middleware_id VARCHAR(64) NOT NULL PRIMARY KEY,
  project_code VARCHAR(64),
  middleware_id VARCHAR(64),
  type INT,
  username VARCHAR(255),
  password VARCHAR(255),
  vhost VARCHAR(255),
  use_range VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;
