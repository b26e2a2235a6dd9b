-- Family Protector's members (DBAdapter.getFamily, insertFamily, deleteFamily): one row per
-- member; FUNIQUE names the family, FHEAD is 1 for its head. Filled by the app, empty here.
CREATE TABLE FAMILYMEMBERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, FUNIQUE TEXT, FNAME TEXT,
  FAGE TEXT, FDOB TEXT, FREL TEXT, FHEAD INTEGER);
