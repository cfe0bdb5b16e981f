/*
 * Fills a caller's map from name/id result rows, one entry per row, for
 * PolicyStatDao.getTableNameTokens. SQL errors are rethrown unwrapped.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.sql.ResultSet;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;

class NameTokenRowHandler implements RowCallbackHandler {
    final Map tokensByName;

    final PolicyStatDao dao;

    NameTokenRowHandler(PolicyStatDao dao, Map tokensByName) {
        this.dao = dao;
        this.tokensByName = tokensByName;
    }

    @Override
    public void processRow(ResultSet rs) {
        try {
            // getTableNameTokens passes a case-insensitive map, so rows whose names differ only in
            // case overwrite each other and the last one wins.
            tokensByName.put(rs.getString("name"), rs.getLong("id"));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
