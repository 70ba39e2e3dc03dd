// Stand-in for xUtils (com.lidroid.xutils): the failure DbUtils throws when a database operation fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
