-- Run as postgres in the app's database, each time the backend starts.
CREATE EXTENSION IF NOT EXISTS postgis;

-- parse-server sends a $regex on an Array column (the SDK's whereContains) as jsonb ~ text:
-- true when any element of the array matches the pattern; a plain string is matched as itself.
CREATE OR REPLACE FUNCTION jsonb_regex_match(doc jsonb, pattern text) RETURNS boolean
LANGUAGE sql IMMUTABLE AS $$
    SELECT CASE jsonb_typeof(doc)
        WHEN 'array' THEN EXISTS (SELECT 1 FROM jsonb_array_elements_text(doc) AS element WHERE element ~ pattern)
        WHEN 'string' THEN (doc #>> '{}') ~ pattern
        ELSE false
    END
$$;

DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_operator
                   WHERE oprname = '~' AND oprleft = 'jsonb'::regtype AND oprright = 'text'::regtype) THEN
        CREATE OPERATOR ~ (LEFTARG = jsonb, RIGHTARG = text, FUNCTION = jsonb_regex_match);
    END IF;
END
$$;
