-- Stand-in template repository for local runs and tests, not a real script: the gateway table
-- the gateway handler names after the project.
CREATE TABLE projectCode_gateway_route (route_id VARCHAR(64) PRIMARY KEY, uri VARCHAR(255));
