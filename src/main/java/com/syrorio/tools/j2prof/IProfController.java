package com.syrorio.tools.j2prof;

import com.syrorio.rt.application.AgsSubprogram;

import java.awt.Color;

/**
 * What the profiler's tool asks of its controller: the profile data, the status line and the
 * requests to the profiled program (the client). Also the profiler's commands and request codes.
 */
public interface IProfController {

   public static final Color TOOL_BG_COLOR = Color.lightGray;

   /** Commands of the tool's toolbar and menus. */
   public static final int CMD_METHODS = AgsSubprogram.CMD_USER_FIRST;
   public static final int CMD_CLASSES = CMD_METHODS + 1;
   public static final int CMD_RESET = CMD_METHODS + 2;
   public static final int CMD_SAVE = CMD_METHODS + 3;

   /**
    * Request to the client: set all counts to zero. The client answers with the zeroed counts
    * in its profile data.
    */
   public static final int REQ_RESET = 1;

   public void displayStatus(String status);

   public ClassMgr getClassMgr();

   /**
    * Sends a request to the client: the code, the number of arguments and the arguments, each
    * as a 4-byte int (java.io.DataOutput). Without a client (data read from a dump file) the
    * request is dropped.
    */
   public void writeRequest(int code, int[] args);

   public void writeRequest(int code);
}
