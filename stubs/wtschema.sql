-- Stand-in for the Windchill database schema: only the tables and columns that the five utilities' SQL and the
-- stand-in's own loading use. folderid (an object's own folder), owner and checkpointid (a workspace's) and the
-- Ufid table are the stand-in's own.
CREATE SEQUENCE IF NOT EXISTS id_sequence START WITH 1000000;
CREATE TABLE IF NOT EXISTS EPMDocumentMasterKey (ida2a2 BIGINT PRIMARY KEY, wtKey VARCHAR(200), classnamekeya4 VARCHAR(200), ida3a4 BIGINT);
CREATE TABLE IF NOT EXISTS EPMDocumentMaster (ida2a2 BIGINT PRIMARY KEY, cadname VARCHAR(200), name VARCHAR(200),
    authoringApplication VARCHAR(40), ownerApplication VARCHAR(40));
CREATE TABLE IF NOT EXISTS EPMDocument (classnamea2a2 VARCHAR(200), ida2a2 BIGINT PRIMARY KEY, ida3masterreference BIGINT,
    versionida2versioninfo VARCHAR(40), iterationida2iterationinfo VARCHAR(40), branchiditerationinfo BIGINT,
    latestiterationinfo INT, ida3c2iterationinfo BIGINT, statecheckoutinfo VARCHAR(10), ida3a2folderinginfo BIGINT, folderid BIGINT);
CREATE TABLE IF NOT EXISTS WTPartMaster (ida2a2 BIGINT PRIMARY KEY, name VARCHAR(200));
CREATE TABLE IF NOT EXISTS WTPart (classnamea2a2 VARCHAR(200), ida2a2 BIGINT PRIMARY KEY, ida3masterreference BIGINT,
    versionida2versioninfo VARCHAR(40), iterationida2iterationinfo VARCHAR(40), branchiditerationinfo BIGINT,
    latestiterationinfo INT, ida3c2iterationinfo BIGINT, statecheckoutinfo VARCHAR(10), ida3a2folderinginfo BIGINT, folderid BIGINT);
CREATE TABLE IF NOT EXISTS EPMVariantLink (ida2a2 BIGINT PRIMARY KEY, ida3a5 BIGINT, ida3b5 BIGINT);
CREATE TABLE IF NOT EXISTS EPMContainedIn (ida2a2 BIGINT PRIMARY KEY, ida3a5 BIGINT, ida3b5 BIGINT, superceded INT);
CREATE TABLE IF NOT EXISTS ApplicationData (ida2a2 BIGINT PRIMARY KEY, fileName VARCHAR(200), ida3a5 BIGINT);
CREATE TABLE IF NOT EXISTS HolderToContent (ida2a2 BIGINT PRIMARY KEY, ida3a5 BIGINT, ida3b5 BIGINT);
CREATE TABLE IF NOT EXISTS StreamData (ida2a2 BIGINT PRIMARY KEY, streamid BIGINT);
CREATE TABLE IF NOT EXISTS FvItem (ida2a2 BIGINT PRIMARY KEY, streamid BIGINT);
CREATE TABLE IF NOT EXISTS Cabinet (ida2a2 BIGINT PRIMARY KEY, name VARCHAR(200), personalCabinet INT);
CREATE TABLE IF NOT EXISTS SubFolder (ida2a2 BIGINT PRIMARY KEY, name VARCHAR(200), ida3a2folderinginfo BIGINT);
CREATE TABLE IF NOT EXISTS IterFolderMemberLink (ida2a2 BIGINT PRIMARY KEY, ida3a5 BIGINT, branchida3b5 BIGINT);
CREATE TABLE IF NOT EXISTS EPMWorkspace (ida2a2 BIGINT PRIMARY KEY, name VARCHAR(200), owner VARCHAR(200), checkpointid BIGINT, ida3b5 BIGINT);
CREATE TABLE IF NOT EXISTS BaselineMember (ida2a2 BIGINT PRIMARY KEY, ida3a5 BIGINT, ida3b5 BIGINT);
CREATE TABLE IF NOT EXISTS WTPartUsageLink (ida2a2 BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS WTPartDescribeLink (ida2a2 BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS WTPartReferenceLink (ida2a2 BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS Ufid (classname VARCHAR(200), objectid BIGINT, ufid VARCHAR(200));
