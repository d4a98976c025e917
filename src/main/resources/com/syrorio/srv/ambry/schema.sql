-- Schema of the server's webmaster database (PostgreSQL), with the first rows the server reads
-- at start. Load it into an empty database:  psql -d <database> -f schema.sql
-- Unquoted names, so PostgreSQL keeps them in lower case and the server's SQL finds them.

-- The webbase itself (one row): schema version, the UUID identifying the database to the
-- cluster, and DefaultObject, the id of the root object of the resource store.
CREATE TABLE AgWebbaseInfo (
    SchemaVersion  INTEGER NOT NULL,
    WebbaseUUID    VARCHAR(64) NOT NULL,
    DefaultObject  INTEGER NOT NULL
);

-- Stored server properties, one row per property of a property set. A set is named by the
-- cluster id (0: no cluster) and the server name (host, or host:port); "_SHARED_" is the set a
-- cluster shares, and the set (0, '_DEFAULT_') is copied for a server that has none yet.
-- PropName is the full name, server identifier first (http-server.com.syrorio.srv...).
CREATE TABLE AgServerProps (
    ClusterID   INTEGER NOT NULL,
    ServerName  VARCHAR(255) NOT NULL,
    PropName    VARCHAR(255) NOT NULL,
    PropValue   VARCHAR(4000),
    PRIMARY KEY (ClusterID, ServerName, PropName)
);

-- Further databases the server serves besides the webmaster, with their JDBC login.
CREATE TABLE AgDatabase (
    DBName    VARCHAR(255) PRIMARY KEY,
    JdbcURL   VARCHAR(1000) NOT NULL,
    DBUser    VARCHAR(255),
    DBPasswd  VARCHAR(255)
);

-- Users known to the server. Realm is the kind of security realm (SSSW: the server's own users,
-- NT, LDAP, NISPLUS, SYS, CERT), Authority the domain or directory server of that realm (null for
-- SSSW). Users of the SSSW realm log in with a password, kept as the lower-case hex SHA-256 of
-- Salt followed by the password (UTF-8).
CREATE TABLE AgUser (
    UserID          SERIAL PRIMARY KEY,
    UserName        VARCHAR(255) NOT NULL,
    Realm           VARCHAR(32),
    Authority       VARCHAR(255),
    Salt            VARCHAR(64),
    PasswordDigest  VARCHAR(128)
);

-- Groups of users, named like users.
CREATE TABLE AgGroup (
    GroupID    SERIAL PRIMARY KEY,
    GroupName  VARCHAR(255) NOT NULL,
    Realm      VARCHAR(32),
    Authority  VARCHAR(255)
);

-- Which user is in which group.
CREATE TABLE AgGroupMember (
    GroupID  INTEGER NOT NULL REFERENCES AgGroup(GroupID) ON DELETE CASCADE,
    UserID   INTEGER NOT NULL REFERENCES AgUser(UserID) ON DELETE CASCADE,
    PRIMARY KEY (GroupID, UserID)
);

-- The login Subject (serialized Java) of a session of a recoverable web application, so the
-- session survives a restart.
CREATE TABLE AgSessSubject (
    SessionID  VARCHAR(255) PRIMARY KEY,
    Subject    BYTEA NOT NULL
);

-- Installed server licence strings. Empty: the server then runs with a single-user licence.
CREATE TABLE AgLicense (
    License  VARCHAR(1000) NOT NULL
);

-- Certificates: KeyType RSA or DSA holds a server certificate with its private key for HostName
-- (PKCS#12 in CertData, opened with Password); KeyType CA holds a trusted CA certificate (DER).
CREATE TABLE AgCertificate (
    CertID    SERIAL PRIMARY KEY,
    KeyType   VARCHAR(8) NOT NULL,
    HostName  VARCHAR(255),
    CertData  BYTEA NOT NULL,
    Password  VARCHAR(255)
);

-- Access log of the server's requests (logger com.syrorio.srv.http.AgLogger).
CREATE TABLE AgAccessLog (
    LogTime   TIMESTAMP NOT NULL,
    UserName  VARCHAR(255),
    TZOffset  INTEGER,
    Ident     VARCHAR(64),
    HostAddr  VARCHAR(64),
    Method    VARCHAR(16),
    URL       VARCHAR(4000),
    Version   VARCHAR(16),
    Status    INTEGER,
    Bytes     INTEGER,
    Referer   VARCHAR(4000)
);

-- Error log of the server.
CREATE TABLE AgErrorLog (
    LogTime  TIMESTAMP NOT NULL,
    Message  TEXT
);

-- Trace log of the server.
CREATE TABLE AgTraceLog (
    LogTime  TIMESTAMP NOT NULL,
    Message  TEXT
);

-- Server clusters.
CREATE TABLE AgCluster (
    ClusterID     SERIAL PRIMARY KEY,
    ClusterName   VARCHAR(255) NOT NULL UNIQUE,
    DateCreated   TIMESTAMP,
    LastModified  TIMESTAMP
);

-- The servers of each cluster.
CREATE TABLE AgServer (
    ClusterID     INTEGER NOT NULL,
    ServerHost    VARCHAR(255) NOT NULL,
    ServerPort    INTEGER NOT NULL,
    ServerWeight  INTEGER
);

-- The cluster this server database belongs to (at most one row; none: not clustered).
CREATE TABLE AgClusterEnv (
    ActiveCluster  VARCHAR(255),
    ClusterID      INTEGER,
    CMGroupName    VARCHAR(255),
    CMGroupID      INTEGER,
    LMGroupName    VARCHAR(255),
    LMGroupID      INTEGER
);

-- Groups of cache managers.
CREATE TABLE AgCacheMgrGroup (
    CMGroupID     SERIAL PRIMARY KEY,
    CMGroupName   VARCHAR(255) NOT NULL UNIQUE,
    CMGroupSize   INTEGER,
    DateCreated   TIMESTAMP,
    LastModified  TIMESTAMP
);

-- The cache managers of each group.
CREATE TABLE AgCacheMgr (
    CMGroupID  INTEGER NOT NULL,
    CMHost     VARCHAR(255) NOT NULL,
    CMPort     INTEGER NOT NULL
);

-- Groups of load managers.
CREATE TABLE AgLoadMgrGroup (
    LMGroupID     SERIAL PRIMARY KEY,
    LMGroupName   VARCHAR(255) NOT NULL UNIQUE,
    DPGroupID     INTEGER,
    DateCreated   TIMESTAMP,
    LastModified  TIMESTAMP
);

-- The load managers of each group.
CREATE TABLE AgLoadMgr (
    LMGroupID  INTEGER NOT NULL,
    LMHost     VARCHAR(255) NOT NULL,
    LMPort     INTEGER NOT NULL
);

-- Groups of dispatchers.
CREATE TABLE AgDispatcherMgrGrp (
    DPGroupID     SERIAL PRIMARY KEY,
    DPGroupName   VARCHAR(255) NOT NULL UNIQUE,
    DateCreated   TIMESTAMP,
    LastModified  TIMESTAMP
);

-- The dispatchers of each group, DPHost prefixed RUN: or DES: with their HTTP and HTTPS ports.
CREATE TABLE AgDispatcherMgr (
    DPGroupID     INTEGER NOT NULL,
    DPHost        VARCHAR(255) NOT NULL,
    DPPort        INTEGER NOT NULL,
    DPHTTPPort    INTEGER,
    DPHTTPSPort   INTEGER,
    DPHTTPSDPort  INTEGER
);

-- First rows.

-- The webbase; its resource store's root object has id 1.
INSERT INTO AgWebbaseInfo (SchemaVersion, WebbaseUUID, DefaultObject)
    VALUES (1, md5(random()::text || clock_timestamp()::text), 1);

-- Stored properties every server starts with: log to the database tables above, and record when
-- stored resources change (their Last-Modified, which the client updater needs).
INSERT INTO AgServerProps (ClusterID, ServerName, PropName, PropValue) VALUES
    (0, '_DEFAULT_', 'http-server.com.syrorio.srv.logger.logging', 'true'),
    (0, '_DEFAULT_', 'http-server.com.syrorio.srv.logger.errlogging', 'true'),
    (0, '_DEFAULT_', 'http-server.com.syrorio.srv.logger.tracelogging', 'false'),
    (0, '_DEFAULT_', 'http-server.com.syrorio.srv.minDBConnections', '1'),
    (0, '_DEFAULT_', 'http-server.com.syrorio.srv.maxDBConnections', '8'),
    (0, '_DEFAULT_', 'http-server.com.syrorio.srv.timestamp', 'true');

-- The administrator, user admin with password admin (change it), in group Administrators.
INSERT INTO AgUser (UserName, Realm, Authority, Salt, PasswordDigest)
    VALUES ('admin', 'SSSW', NULL, 'first', encode(sha256(convert_to('first' || 'admin', 'UTF8')), 'hex'));
INSERT INTO AgGroup (GroupName, Realm, Authority) VALUES ('Administrators', 'SSSW', NULL);
INSERT INTO AgGroupMember (GroupID, UserID)
    SELECT g.GroupID, u.UserID FROM AgGroup g, AgUser u
    WHERE g.GroupName = 'Administrators' AND u.UserName = 'admin';

-- The server's resource tree (srv.resources): one row per resource, under its parent (NULL for
-- the top of a store, whose id is AgWebbaseInfo.DefaultObject). ClassName is the resource's Java
-- class; Attributes are its settings in Java properties text; Content is what GET sends.
-- LastModified is recorded only while the server records timestamps (com.syrorio.srv.timestamp).
CREATE TABLE AgResource (
    ResourceID    SERIAL PRIMARY KEY,
    ParentID      INTEGER REFERENCES AgResource(ResourceID) ON DELETE CASCADE,
    Name          VARCHAR(255) NOT NULL,
    ClassName     VARCHAR(255) NOT NULL,
    ContentType   VARCHAR(255),
    Attributes    TEXT,
    Content       BYTEA,
    LastModified  TIMESTAMP,
    UNIQUE (ParentID, Name)
);

-- The business objects of the database: the class to load and the kind of events it listens to
-- (Invoked, DataSource, Server, Scheduled, Servlet, Cluster; ResourceAdapter for the objects the
-- others use, loaded first).
CREATE TABLE AgBusinessObject (
    ClassName  VARCHAR(255) PRIMARY KEY,
    Kind       VARCHAR(32) NOT NULL
);

-- The resource tree: the root (the store's top, named like the catalog) with the SilverStream
-- directory and its security realms. The server adds SilverStream/Invoker and
-- SilverStream/DirectoryListSecurity at its first start.
INSERT INTO AgResource (ResourceID, ParentID, Name, ClassName)
    SELECT DefaultObject, NULL, 'Silvermaster', 'com.syrorio.srv.resources.AgDirectoryResource'
    FROM AgWebbaseInfo;
SELECT setval(pg_get_serial_sequence('agresource', 'resourceid'), (SELECT MAX(ResourceID) FROM AgResource));
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT DefaultObject, 'SilverStream', 'com.syrorio.srv.resources.AgDirectoryResource'
    FROM AgWebbaseInfo;
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT ResourceID, 'Security', 'com.syrorio.srv.resources.SecurityRealmResource'
    FROM AgResource WHERE Name = 'SilverStream';
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT ResourceID, 'CertificateSecurity', 'com.syrorio.srv.resources.CertUsersResource'
    FROM AgResource WHERE Name = 'Security';

-- What the client programs talk to (srv.resources): the session resource, the login and the
-- users of the server's realm (password changes); the folders of forms and views (their
-- metadata), of jars and classes, of the client updater's list (Resources/Resources/App/
-- SilverApplication.txt, the zips in Classes) and of the object store's jars (Objectstore/Jars,
-- the J2EE clients' descriptions); and the webmaster as a database of the tree,
-- /Silvermaster, the download URL of its forms, which serves their table data.
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT r.ResourceID, n.Name, n.ClassName
    FROM AgResource r, AgWebbaseInfo w, (VALUES
        ('Session', 'com.syrorio.srv.resources.AgSessionResource'),
        ('Login', 'com.syrorio.srv.resources.AgLoginResource'),
        ('Meta', 'com.syrorio.srv.resources.AgDirectoryResource'),
        ('Classes', 'com.syrorio.srv.resources.AgDirectoryResource'),
        ('Resources', 'com.syrorio.srv.resources.AgDirectoryResource'),
        ('Objectstore', 'com.syrorio.srv.resources.AgDirectoryResource')) AS n(Name, ClassName)
    WHERE r.ParentID = w.DefaultObject AND r.Name = 'SilverStream';
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT r.ResourceID, n.Name, 'com.syrorio.srv.resources.AgDirectoryResource'
    FROM AgResource r, AgResource p, AgWebbaseInfo w, (VALUES ('Meta', 'Forms'), ('Meta', 'Views'),
        ('Classes', 'Jars'), ('Resources', 'Resources'), ('Security', 'SilverSecurity'),
        ('Objectstore', 'Jars')) AS n(Parent, Name)
    WHERE r.ParentID = p.ResourceID AND p.ParentID = w.DefaultObject AND p.Name = 'SilverStream'
        AND r.Name = n.Parent;
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT r.ResourceID, n.Name, n.ClassName
    FROM AgResource r, AgResource p, AgResource s, AgWebbaseInfo w, (VALUES
        ('Resources', 'App', 'com.syrorio.srv.resources.AgDirectoryResource'),
        ('SilverSecurity', 'SilverUsers', 'com.syrorio.srv.resources.AgUsersResource')) AS n(Parent, Name, ClassName)
    WHERE r.ParentID = p.ResourceID AND p.ParentID = s.ResourceID AND s.ParentID = w.DefaultObject
        AND s.Name = 'SilverStream' AND r.Name = n.Parent;
INSERT INTO AgResource (ParentID, Name, ClassName)
    SELECT ResourceID, Name, 'com.syrorio.srv.resources.AgDataResource'
    FROM AgResource WHERE ResourceID = (SELECT DefaultObject FROM AgWebbaseInfo);
