/*
 * Callback pair through which fetched text strings reach their receiver.
 */
package com.zalnelix.teratime;

public interface HttpRequestInterface {
    void setDataStr( String dataStr );
    void setReGetDataStr( String reGetDataStr );
}
