/*
 * Holds one history entry as four public strings, empty by default.
 */
package com.minotia.Intelligentplant.domain;

public class sc6400history {
    public String TimeStampInt = "";
    public String Icon = "";
    public String Message = "";
    public String Language = "";
}
