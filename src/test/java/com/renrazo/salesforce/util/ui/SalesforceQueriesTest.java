/*
 * Runs the URL checker, the SOQL query panel with its plan view, the table cache dialog and the
 * bulk updater against a local SalesforceStub loaded from the seed file. One stub and one
 * logged-in session are started before all tests and shared by them. The bulk test writes to a
 * seeded Account, so state can carry over between tests. Helpers log in, collect Swing components
 * of a type from a panel, and type a query and press execute or plan. Each test then reads the
 * results back from tables, text areas and labels.
 */
package com.renrazo.salesforce.util.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrazo.salesforce.util.sanitychecker.CheckResult;
import com.renrazo.salesforce.util.sanitychecker.ProgressCounter;
import com.renrazo.salesforce.util.sanitychecker.UrlChecker;
import com.sforce.soap.partner.SaveResult;
import com.zalroro.sfdc.partner.ConnectionSettings;
import com.zalroro.sfdc.partner.ConnectionType;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.RowCallback;
import com.zalroro.sfdc.partner.SaveListener;
import com.zalroro.sfdc.partner.bulk.BulkUpdater;
import com.zalroro.sfdc.partner.record.SalesforceRecord;
import com.zalroro.sfdc.partner.rest.RestQueryRunner;
import com.zalroro.swing.HtmlPane;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import salesforce.SalesforceStub;

/**
 * The URL checker, the SOQL dialog with its query plan, the table cache dialog and the bulk
 * updater (jobs J12 to J15 and J26) against the Salesforce stand-in and its default seed.
 */
class SalesforceQueriesTest {
    /**
     * A path relative to the working directory; it is read both at startup and by the table cache
     * test.
     */
    static final String seed = "stubs/salesforce/seed.json";
    static SalesforceStub stub;
    static PartnerSession session;

    @BeforeAll
    static void start() throws Exception {
        stub = new SalesforceStub(0, new String(Files.readAllBytes(Paths.get(seed)))).start();
        stub.useTrustStore();
        session = login(stub);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * Logs in as the seed's admin user through the stub's auth endpoint for API version 62.0.
     */
    static PartnerSession login(SalesforceStub server) {
        return new LoginManager().login(new ConnectionSettings(ConnectionType.Production, "admin@example.com", "password1", "TOKEN1",
            server.getAuthEndpoint("62.0"), null, null, null));
    }

    /**
     * Builds a new list at each level and also descends into components that matched, so nested
     * matches are included.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * The assertions read results straight after doClick, so they depend on the query's work
     * having finished by the time the click returns.
     */
    static SoqlQueryPanel run(SoqlQueryPanel panel, String soql, boolean plan) {
        panel.soqlInput.setText(soql);
        (plan ? panel.planButton : panel.executeButton).doClick();
        return panel;
    }

    @Test
    void urlCheckerFindsTheRecordWhoseUrlAnswers404() {
        ProgressCounter progress = new ProgressCounter();
        List<CheckResult> results = new UrlChecker().findInvalidUrls(session, "Account", "Website", null, progress);
        assertEquals(1, results.size());
        assertEquals("001000000000002AAA", results.get(0).getValue());
        assertEquals(404, results.get(0).getStatusCode());
        // Two records read, two URLs checked, one failure, the 404 of record 2.
        assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(progress.getRecordCount(), progress.getCheckedCount(), progress.getFailureCount()));
    }

    @Test
    void queryDialogShowsRowsUnderTheParsedHeadersAndTheRootCauseOfABadQuery() {
        SoqlQueryPanel panel = new SoqlQueryPanel(session);
        // The plan pane already shows its Query Plan text before any query runs.
        assertTrue(find(panel, HtmlPane.class).get(0).getText().contains("Query Plan"));
        JTable table = find(run(panel, "SELECT Id, Name, Account.Name FROM Contact WHERE LastName = 'Coyote'", false), JTable.class).get(0);
        // Column headers come from the select list, including the relationship path Account.Name,
        // and row 0 holds the related account's name.
        assertEquals(Arrays.asList("Id", "Name", "Account.Name"), Arrays.asList(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2)));
        assertEquals(1, table.getRowCount());
        assertEquals("Acme", table.getValueAt(0, 2));

        find(panel, JCheckBox.class).get(0).setSelected(true);
        // With the first checkbox ticked the account query returns three rows, and the session's
        // queryAll flag is still false afterwards.
        assertEquals(3, find(run(panel, "SELECT Name FROM Account", false), JTable.class).get(0).getRowCount());
        assertFalse(session.isQueryAll());

        List<JTextArea> texts = find(run(panel, "SELECT Nope FROM Contact", false), JTextArea.class);
        // The last text area holds the failure's stack trace; it starts with the status-400
        // exception and includes the INVALID_FIELD error from the server.
        String trace = texts.get(texts.size() - 1).getText();
        assertTrue(trace.startsWith("java.lang.Exception: Salesforce returned status 400"), trace);
        assertTrue(trace.contains("INVALID_FIELD"), trace);
    }

    @Test
    void queryPlanShowsStepsNotesAndJson() {
        SoqlQueryPanel panel = run(new SoqlQueryPanel(session), "SELECT Id FROM Account WHERE Name = 'Acme' AND Industry = 'Energy'", true);
        List<JTable> tables = find(panel, JTable.class);
        assertEquals(2, tables.get(0).getRowCount());
        // Cheapest first: scanning two records costs less than the index.
        assertEquals(Arrays.asList("TableScan", "Index"), Arrays.asList(tables.get(0).getValueAt(0, 3), tables.get(0).getValueAt(1, 3)));
        JTable notes = tables.get(1);
        // The first note row reads 1, 1, Account, Industry.
        assertEquals(Arrays.asList(1, 1, "Account", "Industry"), Arrays.asList(notes.getValueAt(0, 0), notes.getValueAt(0, 1), notes.getValueAt(0, 2), notes.getValueAt(0, 3)));
        // The Table column is as wide as the longest table name.
        assertEquals(new JLabel("Account   ").getPreferredSize().width, notes.getColumnModel().getColumn(2).getMaxWidth());
        List<JTextArea> texts = find(panel, JTextArea.class);
        // The last text area shows the raw plan JSON.
        assertTrue(texts.get(texts.size() - 1).getText().contains("\"leadingOperationType\": \"TableScan\""));
    }

    @Test
    void tableCacheDialogCachesEveryTableInBatches() throws Exception {
        // Adds 50 custom objects, Extra10__c to Extra59__c, each with key prefix aNN and a Name
        // field, to a copy of the seed; with the status below reporting 56 tables, the seed itself
        // holds 6.
        JsonObject org = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)))).getAsJsonObject();
        for (int i = 10; i < 60; ++i) {
            org.getAsJsonObject("objects").add("Extra" + i + "__c", JsonParser.parseString("{'keyPrefix': 'a" + i + "', 'fields': {'Name': 'string'}}"));
        }
        // A separate stub and session keep the extra objects away from the shared session.
        SalesforceStub own = new SalesforceStub(0, org.toString()).start();
        PartnerSession cached = login(own);
        TableCacheDialog dialog = new TableCacheDialog(null, cached);
        dialog.setVisible(true);
        // The stub is stopped right after the dialog is shown, and the status is read once the
        // event queue is drained, so the last batch, tables 51 to 56, must already be reported.
        own.stop();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Caching 51 thru 56 of 56 Salesforce table descriptors", dialog.statusLabel.getText());
        // The stand-in is gone, so the describes come from the session's cache.
        for (String table : cached.getTableNames()) {
            assertNotNull(cached.describeSObject(table), table);
        }
    }

    @Test
    void bulkUpdaterUpdatesRowsAndReportsTheFailedRow() {
        List<String> events = new ArrayList<String>();
        // Records each callback in order; onSavedDetail is the one called here for the row that
        // failed.
        SaveListener listener = new SaveListener() {
            public void onStart() { events.add("start"); }
            public void onComplete() { events.add("complete"); }
            public void onSaved(int i, SalesforceRecord record, SaveResult result) { events.add("saved " + i); }
            public void onSavedDetail(int i, SalesforceRecord record, SaveResult result, String detail) { events.add("failed " + i); }
        };
        // Row 0 renames record 2 to Globex Corp and row 1 targets record 3; the result counts only
        // the saved row.
        int saved = new BulkUpdater().update(session, "Account", Arrays.asList("Id", "Name"),
            Arrays.asList(new String[] { "001000000000002AAA", "Globex Corp" }, new String[] { "001000000000003AAA", "Gone" }), listener);
        assertEquals(1, saved);
        assertEquals(Arrays.asList("start", "saved 0", "failed 1", "complete"), events);
        List<String> names = new ArrayList<String>();
        // Reads the name back through a REST query to confirm that the update reached the server.
        new RestQueryRunner().query(session, "SELECT Name FROM Account WHERE Id = '001000000000002AAA'", new RowCallback() {
            public void onRow(int row, String[] values) { names.add(values[0]); }
        });
        assertEquals(Arrays.asList("Globex Corp"), names);
    }
}
