-- Loads the example input (input/*.csv, RUN_ID 1) into the three input tables.
-- Run in the project root: PGPASSWORD=pregrouper psql -h 127.0.0.1 -U pregrouper -d pregrouper -f sql/load-example.sql
\copy pgp_doklady02 FROM 'input/pgp_doklady02.csv' WITH (FORMAT csv, DELIMITER E'\t', HEADER true)
\copy pgp_doklady06 FROM 'input/pgp_doklady06.csv' WITH (FORMAT csv, DELIMITER E'\t', HEADER true)
\copy pgp_polozky FROM 'input/pgp_polozky.csv' WITH (FORMAT csv, DELIMITER E'\t', HEADER true)
