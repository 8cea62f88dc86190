/*
 * Names two kinds of auth code result: token and code.
 */
package print.io;

public enum AuthCodeType {
    token,
    code;
}
