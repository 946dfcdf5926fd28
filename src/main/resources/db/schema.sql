CREATE TABLE IF NOT EXISTS subjects (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS classes (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS sections (id INTEGER PRIMARY KEY, name TEXT NOT NULL, class_id INTEGER REFERENCES classes(id));
CREATE TABLE IF NOT EXISTS section_subjects (section_id INTEGER REFERENCES sections(id), subject_id INTEGER REFERENCES subjects(id));
CREATE TABLE IF NOT EXISTS students (id INTEGER PRIMARY KEY, name TEXT NOT NULL, section_id INTEGER REFERENCES sections(id));
CREATE TABLE IF NOT EXISTS items (id INTEGER PRIMARY KEY, name TEXT NOT NULL, subject_id INTEGER REFERENCES subjects(id));
CREATE TABLE IF NOT EXISTS attendance (student_id INTEGER, date TEXT, subject_name TEXT, status TEXT,
    UNIQUE(student_id, date, subject_name));
CREATE TABLE IF NOT EXISTS grades (id INTEGER PRIMARY KEY, student_id INTEGER, subject_name TEXT, item_name TEXT,
    value INTEGER, date_assigned TEXT, is_new INTEGER);
