/*
 * Collects token-to-count pairs from the grouped query in PolicyStatDao.refreshRecordStats into
 * the caller's map.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.sql.ResultSet;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;

class TableCountRowHandler implements RowCallbackHandler {
    final Map countsByToken;

    final PolicyStatDao dao;

    TableCountRowHandler(PolicyStatDao dao, Map countsByToken) {
        this.dao = dao;
        this.countsByToken = countsByToken;
    }

    @Override
    public void processRow(ResultSet rs) {
        try {
            // Columns are read by position because the COUNT(*) column has no label. The GROUP BY
            // gives one row per token, so no entry is overwritten.
            countsByToken.put(rs.getLong(1), rs.getInt(2));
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
