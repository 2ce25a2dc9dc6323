/*
 * A plain holder whose public fields are read and written directly; every string starts empty, the
 * map starts empty and response_code starts at 0, so none is null when built.
 */
package com.taldario.utilities;

import java.util.HashMap;

/**
 * One request and its answer, handed to a dataRequestProtocol. rif tells the receiver which
 * request the answer belongs to; post_parameter carries the request's parameters along.
 */
public class DataRequest {
    public String url = "";
    public String type = "";
    public String rif = "";
    public String data = "";
    public int response_code = 0;
    public HashMap<String, String> post_parameter = new HashMap<>();
}
