/*
 * Declares one method through which a filled DataRequest is handed to its receiver.
 */
package com.taldario.utilities;

/**
 * Receiver of DataRequest answers.
 */
public interface dataRequestProtocol {
    void get_data(DataRequest request);
}
