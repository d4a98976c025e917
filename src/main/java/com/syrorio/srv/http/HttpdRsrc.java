/*
 * Holds a fixed table of int ids, each naming one message or label whose text is looked up through
 * an AgoRsrcMgr. Callers pass an id to the static getString, which goes through getIC. The manager
 * is therefore built on the first lookup and reused after that. It lives in one static field
 * shared by every caller in the process, and nothing here resets it once it is set. No setup call
 * is needed before getString, because getIC creates the manager on demand.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Every member is static, so callers use the class name directly and never need an instance.
 */
public class HttpdRsrc {
    /**
     * Ids start at zero and rise by one, with no gap or repeat, through 187, so each constant
     * names exactly one entry. getString passes the number straight to AgoRsrcMgr.getString, so
     * renumbering any constant changes the text that every user of that name receives.
     */
    public static final int APP_ID_BUILDNUMBER                  = 0;
    public static final int SERVER_VERSION                      = 1;
    public static final int SERVER_NAME                         = 2;
    public static final int START_MESSAGE                       = 3;
    public static final int SHUTDOWN_MESSAGE                    = 4;
    public static final int RESTART_FAILED_MESSAGE              = 5;
    public static final int FATAL_MESSAGE                       = 6;
    public static final int WARNING_MESSAGE                     = 7;
    /**
     * The HTTPS listener id, 8, comes just before the plain HTTP one, 9, so code that picks
     * between them must do so by name rather than by order.
     */
    public static final int LISTENER_MESSAGE_HTTPS              = 8;
    public static final int LISTENER_MESSAGE_HTTP               = 9;
    public static final int SHUT_START_MSG                      = 10;
    public static final int UNEXPECTED_EXCEPTION_MSG            = 11;
    public static final int CANT_RESTORE_ROOT                   = 12;
    public static final int CANT_CREATE_LOGGER                  = 13;
    public static final int CANT_CREATE_SOCKET                  = 14;
    public static final int NO_HOST_NAME                        = 15;
    public static final int NO_DATABASES_IN_CATALOG             = 16;
    public static final int EXCEPTION_CHECKING_SCHEMA           = 17;
    public static final int EXCEPTION_INITIALIZING_DB           = 18;
    public static final int EXCEPTION_INITIALIZING_TM           = 19;
    public static final int EXCEPTION_INITIALIZING_STORED_PROPS = 20;
    public static final int TARGET_RESOURCE_NOT_FOUND           = 21;
    public static final int REQUEST_UNAUTHORIZED                = 22;
    public static final int LOGIN_REQUIRED                      = 23;
    public static final int INVALID_AUTHENTICATION_SCHEME       = 24;
    public static final int INVALID_ENCODING                    = 25;
    public static final int AUTHENTICATION_ERROR                = 26;
    public static final int CANT_ACCESS_SESSION                 = 27;
    public static final int TOO_MANY_SESSIONS                   = 28;
    public static final int NULL_REPLY                          = 29;
    public static final int SERVER_EXCEPTION                    = 30;
    public static final int HTTPS_INIT_DBCONN                   = 31;
    public static final int HTTPS_SERV_CERT                     = 32;
    public static final int HTTPS_EXCEPTION                     = 33;
    public static final int UNIX_PROCESSS_USER                  = 34;
    public static final int EXCEPTION_INITIALIZING_BALANCER     = 35;
    public static final int EXCEPTION_NOTIFYING_BALANCER        = 36;
    public static final int EXCEPTION_UNREGISTERING_BALANCER    = 37;
    public static final int NO_CACHE_MGR                        = 38;
    public static final int MISCONFIGURED_CLUSTER               = 39;
    public static final int INVALID_AUTHORIZATION               = 40;
    public static final int EXCEPTION_SHUTTINGDOWN_CLUSTER      = 41;
    public static final int LOGIN_FORBIDDEN_ERROR               = 42;
    public static final int NO_DEFAULT_USER                     = 43;
    /**
     * Ids 44, 45 and 46 form a run of three CLIPOOL shutdown entries. They are separate keys, and
     * nothing here derives one from another by adding an offset.
     */
    public static final int SHUTDOWN_CLIPOOL1_MESSAGE           = 44;
    public static final int SHUTDOWN_CLIPOOL2_MESSAGE           = 45;
    public static final int SHUTDOWN_CLIPOOL3_MESSAGE           = 46;
    public static final int ALREADY_LOGGED_IN                   = 47;
    public static final int CLIENT_CERT_REQUIRED                = 48;
    public static final int ERROR_NO_LDS_KEY_FOUND              = 49;
    public static final int ERROR_TRANS_IN_PROGRESS             = 50;
    public static final int TEMP_MOVED_MSG                      = 51;
    /**
     * From here through 138 every name begins with an underscore. The run from 52 to 138 is the
     * only part of the table named that way.
     */
    public static final int _INIT_STARTUP_HDR                   = 52;
    public static final int _DEF_HOST                           = 53;
    public static final int _SOFTWARE                           = 54;
    public static final int _TRACE                              = 55;
    public static final int _KEEP_ALIVE                         = 56;
    public static final int _LOGGING                            = 57;
    public static final int _SERVER_INSTALL_ROOT                 = 58;
    public static final int _SERVER_HOST                        = 59;
    /**
     * The port ids from 60 to 77 follow one order, RT then DES then ADMIN, in six triples: plain,
     * HTTP listen, HTTPS RSA, HTTPS DSA, RSA listen and DSA listen. Within each triple, DES is the
     * RT id plus one and ADMIN is the RT id plus two. For example, _SERVER_HTTPS_PORT_DSA_RT is 69
     * and _SERVER_HTTPS_PORT_DSA_ADMIN is 71.
     */
    public static final int _SERVER_PORT_RT                     = 60;
    public static final int _SERVER_PORT_DES                    = 61;
    public static final int _SERVER_PORT_ADMIN                  = 62;
    public static final int _SERVER_HTTP_LISTEN_PORT_RT         = 63;
    public static final int _SERVER_HTTP_LISTEN_PORT_DES        = 64;
    public static final int _SERVER_HTTP_LISTEN_PORT_ADMIN      = 65;
    public static final int _SERVER_HTTPS_PORT_RSA_RT           = 66;
    public static final int _SERVER_HTTPS_PORT_RSA_DES          = 67;
    public static final int _SERVER_HTTPS_PORT_RSA_ADMIN        = 68;
    public static final int _SERVER_HTTPS_PORT_DSA_RT           = 69;
    public static final int _SERVER_HTTPS_PORT_DSA_DES          = 70;
    public static final int _SERVER_HTTPS_PORT_DSA_ADMIN        = 71;
    public static final int _SERVER_HTTPS_LISTEN_PORT_RSA_RT    = 72;
    public static final int _SERVER_HTTPS_LISTEN_PORT_RSA_DES   = 73;
    public static final int _SERVER_HTTPS_LISTEN_PORT_RSA_ADMIN = 74;
    public static final int _SERVER_HTTPS_LISTEN_PORT_DSA_RT    = 75;
    public static final int _SERVER_HTTPS_LISTEN_PORT_DSA_DES   = 76;
    public static final int _SERVER_HTTPS_LISTEN_PORT_DSA_ADMIN = 77;
    public static final int _SERVER_RMI_IIOP_SSL                = 78;
    public static final int _SERVER_DEBUG_ADDRESS               = 79;
    public static final int _DEF_ENCODING                       = 80;
    public static final int _CONTENT_CACHE                      = 81;
    public static final int _MAX_OBJ_SIZE                       = 82;
    public static final int _MAX_MEM_SIZE                       = 83;
    public static final int _CONTENT_CACHE_DIR                  = 84;
    public static final int _MAX_OBJ_DISK_SIZE                  = 85;
    public static final int _MAX_DISK_SIZE                      = 86;
    public static final int _DISABLE_DIR_LISTING                = 87;
    public static final int _FILE_SYSTEM_CASE                   = 88;
    public static final int _FETCH_AHEAD_BUFFERS                = 89;
    public static final int _RECORD_TIMESTAMPS                  = 90;
    public static final int _S3_MASTER_CATALOG                  = 91;
    public static final int _AGC_CONTEXT_DIR                    = 92;
    public static final int _POP_MAIL_CHECK_INTERVAL            = 93;
    public static final int _POP_MAIL_SERVERS                   = 94;
    public static final int _CLIENT_DEBUG_LEVEL                 = 95;
    public static final int _CLIENT_AUTH_REQUIRED               = 96;
    public static final int _HTTPS_MIN_CERT_LEVEL               = 97;
    public static final int _SESSION_SUPPORT                    = 98;
    public static final int _DEF_SECURITY_AUTH                  = 99;
    public static final int _DEF_SECURITY_REALM                 = 100;
    public static final int _ADMIN_LEVEL_FOR_USER_LISTING       = 101;
    public static final int _ECHO_REQUEST                       = 102;
    public static final int _REQUEST_DURURATION_TIMEOUT         = 103;
    public static final int _IDLE_CONNECTION_TIMEOUT            = 104;
    public static final int _IDLE_SESSION_TIMEOUT               = 105;
    public static final int _CLIENT_THREAD_PRIORITY             = 106;
    public static final int _CLIENT_OUTPUT_BUFFER_SIZE          = 107;
    public static final int _DEBUG_AGENT                        = 108;
    public static final int _DEBUG_MAIL                         = 109;
    public static final int _CHECK_DB_SCHEMA                    = 110;
    public static final int _EXIT_ON_UNSYNCED_DB_SCHEMA         = 111;
    public static final int _START_AGENTS                       = 112;
    public static final int _ALLOW_CREATE_ON_POST               = 113;
    public static final int _WATCHER_THREAD                     = 114;
    public static final int _NAME_SERVICE_PORT                  = 115;
    public static final int _TRUSTED_CLIENTS                    = 116;
    public static final int _TRUSTED_SERVERS                    = 117;
    public static final int _AUTH_HEADER_REALM                  = 118;
    public static final int _NT_GROUP_USER_QUICK_FILTER         = 119;
    /**
     * _END_HDR, at 120, closes the run opened by _INIT_STARTUP_HDR at 52, so the ids strictly
     * between those two header names are 53 through 119.
     */
    public static final int _END_HDR                            = 120;
    /**
     * A second header-named run opens here at 121 and continues through _DB_PLATFORM_META_FILE at
     * 138, with no closing header name of its own.
     */
    public static final int _DB_STARTUP_PROP_HDR                = 121;
    public static final int _DEF_MIN_DB_CONNS                   = 122;
    public static final int _DEF_MAX_DB_CONNS                   = 123;
    public static final int _ROOT_NAME                          = 124;
    public static final int _PVDB_VERBOSE                       = 125;
    public static final int _VIEW_LENIENT                       = 126;
    public static final int _JMS_SERVER_LAUNCH                  = 127;
    public static final int _JMS_SERV_START_WAIT                = 128;
    public static final int _JMS_SERV_OPTIONS                   = 129;
    public static final int _SQL_DEBUG_LEVEL                    = 130;
    public static final int _JMS_DEBUG_LEVEL                    = 131;
    public static final int _INVCTX_DEBUG_LEVEL                 = 132;
    public static final int _INVCTX_RELEASE_RES_FLAG            = 133;
    public static final int _DB_DEBUG_LEVEL                     = 134;
    public static final int _MAX_RESULT_SET_LIMITER             = 135;
    public static final int _RESULT_SET_TIMEOUT                 = 136;
    public static final int _JDBC_LOG_FILE                      = 137;
    public static final int _DB_PLATFORM_META_FILE              = 138;
    /**
     * Names without a leading underscore resume here at 139 and continue to the end of the table.
     */
    public static final int SERVER_DEACTIVATING                 = 139;
    public static final int SERVER_DEACTIVATED                  = 140;
    public static final int AUTHORIZATION_REALM                 = 141;
    public static final int UPGRADE_V3_MSG                      = 142;
    public static final int UPGRADE_V3_FAIL                     = 143;
    public static final int REGISTRY_INIT_FAIL                  = 144;
    public static final int CLUSTER_INIT_FAIL                   = 145;
    public static final int SILVERSTREAM_CONTEXT_CREATION_ERROR = 146;
    public static final int SESSION_INVALID                     = 147;
    public static final int DB_MASTER_SCHEMA_FILE_INVALID       = 148;
    public static final int NAME_SERVICE_PORT_MESSAGE           = 149;
    public static final int ORBCONF_INCONSISTENT                = 150;
    public static final int SERVER_DIAGNOSTICS_FAILED           = 151;
    public static final int ORB_INITIALIZE_FAILED               = 152;
    public static final int TRANS_INITIALIZE_FAILED             = 153;
    public static final int DBSYNC_ON_STARTUP_EXCEPTION         = 154;
    public static final int HTTP_INVALID_VERSION                = 155;
    public static final int HTTP_INVALID_EXPECTATION            = 156;
    public static final int HTTP_UNKNOWN_CONTENT_HEADER         = 157;
    public static final int HTTP_UNKNOWN_TRANSFER_ENCODING      = 158;
    public static final int ERROR_DIRECTORY_LIST_SECURITY		= 159;
    public static final int ERROR_UPGRADING_SECURITY_REALM_DATA = 160;
    public static final int JAVA_INFORMATION                    = 161;
    public static final int JVM_INFORMATION                     = 162;
    /**
     * Ids 163 through 171 list runtime, design and admin ports in the same three-step order for
     * plain, RSA and DSA. This mirrors the pattern at 60 through 77 but uses separate numbers.
     */
    public static final int RUNTIME_PORT                        = 163;
    public static final int DESIGN_PORT                         = 164;
    public static final int ADMIN_PORT                          = 165;
    public static final int RSA_RUNTIME_PORT                    = 166;
    public static final int RSA_DESIGN_PORT                     = 167;
    public static final int RSA_ADMIN_PORT                      = 168;
    public static final int DSA_RUNTIME_PORT                    = 169;
    public static final int DSA_DESIGN_PORT                     = 170;
    public static final int DSA_ADMIN_PORT                      = 171;
    public static final int ERROR_UPGRADING_LDAP_AUTHORITY_DATA = 172;
    public static final int JBROKER_MQ_PORT_IN_USE              = 173;
    public static final int CANNOT_LAUNCH_JBROKER_MQ_PORT_NOT_KNOWN = 174;
    public static final int JBROKER_MQ_PING_SUCCESSFUL          = 175;
    public static final int JMS_SERVER_STOP_FAILED              = 176;
    public static final int JMS_SERVER_START_FAILED             = 177;
    public static final int STARTING_JMS_SERVER                 = 178;
    public static final int JMS_SERVER_STOP_EXIT_CODE           = 179;
    public static final int LOADING_SRV_PROPERTIES              = 180;
    public static final int ERR_INIT_ORB_PLATFORM               = 181;
    /**
     * Ids 182 through 186 share the ERR_ prefix. ERR_WITH_KEY_REASON, 183, sits before
     * ERR_WITH_KEY, 184, so the numbering does not follow name length or the alphabet.
     */
    public static final int ERR_PROP_NOT_SET                    = 182;
    public static final int ERR_WITH_KEY_REASON                 = 183;
    public static final int ERR_WITH_KEY                        = 184;
    public static final int ERR_ORB_PLATFORM_DEF_NOT_FOUND      = 185;
    public static final int ERR_ORB_INIT_CLASS_NOT_FOUND        = 186;
    /**
     * This is the largest id, 187. A constant added after it would take 188 to keep the run free
     * of gaps.
     */
    public static final int SERVER_NOT_IN_CLUSTER               = 187;

    /**
     * Written only by getIC and read by every lookup. It stays null until the first getString or
     * getIC call, then holds the same manager for as long as the class is loaded.
     */
    private static AgoRsrcMgr m_IC = null; // initialized on first getString()

    // static methods to allow call to getString without getIC().
    public static String getString(int id)  { return getIC().getString(id); }

    // ensure IC not loaded until first message fetched.
    public static AgoRsrcMgr getIC() {
        // The manager, and whatever it loads, is not built when the class loads but only on the
        // first lookup. Every later call skips this branch and reuses the stored instance.
        if (null == m_IC) {
            // The first argument is this class's package path written with slashes, and the second
            // is a resource name string passed as given. Both are fixed, so the manager built here
            // is always configured the same way.
            m_IC = new AgoRsrcMgr("com/syrorio/srv/http/", "HttpdRsrc%1.123");
        }
        // Returned both to getString and to any caller that wants the manager itself for calls
        // beyond getString.
        return m_IC;
    }
}
