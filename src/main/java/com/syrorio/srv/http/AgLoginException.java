/*
 * A checked exception with a fixed message reporting that a UserLoginListener refused a login.
 */
package com.syrorio.srv.http;

class AgLoginException extends Exception {
    AgLoginException() {
        super("Login denied by UserLoginListener");
    }
}
