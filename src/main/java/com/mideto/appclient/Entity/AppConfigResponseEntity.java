/*
 * Holds a configuration reply: a list of string maps plus error, message and success strings.
 */
package com.mideto.appclient.Entity;

import java.util.HashMap;
import java.util.List;

public class AppConfigResponseEntity {

    public List<HashMap<String, String>> configs;

    public String errorMessage;

    public String msg;
    public String success;

}
