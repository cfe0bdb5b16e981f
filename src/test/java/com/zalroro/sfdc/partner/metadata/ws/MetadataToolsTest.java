/*
 * Starts one SalesforceStub server for the whole class from the seed file plus one extra
 * CustomField, then logs in once and shares that session and the singleton registry across every
 * test. Each test asks the registry for a tool by metadata type name, casts it to its concrete
 * tool class, and checks listing, reading and switching components against what the server then
 * reports. All tests work on the same server state, so a change one test leaves behind, such as a
 * disabled duplicate rule or trigger, is still there for any test JUnit runs after it.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sforce.soap.metadata.ApexCodeUnitStatus;
import com.sforce.soap.metadata.ApexTrigger;
import com.sforce.soap.metadata.CustomField;
import com.sforce.soap.metadata.CustomValue;
import com.zalroro.sfdc.partner.ConnectionSettings;
import com.zalroro.sfdc.partner.ConnectionType;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.tool.ApexTriggerTool;
import com.zalroro.sfdc.partner.metadata.ws.tool.CustomFieldTool;
import com.zalroro.sfdc.partner.metadata.ws.tool.DuplicateRuleTool;
import com.zalroro.sfdc.partner.metadata.ws.tool.FlowTool;
import com.zalroro.sfdc.partner.metadata.ws.tool.ValidationRuleTool;
import com.zalroro.sfdc.partner.metadata.ws.tool.WorkflowRuleTool;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import salesforce.SalesforceStub;

/**
 * The metadata tools (jobs J29 to J35) against the Salesforce stand-in, with its default seed plus
 * a lookup field that has a filter.
 */
class MetadataToolsTest {
	/**
	 * Server shared by all tests; started once in start() and stopped once in stop().
	 */
	static SalesforceStub stub;
	/**
	 * Session from the single login; every tool in every test is created from it.
	 */
	static PartnerSession session;
	static final MetadataToolRegistry registry = MetadataToolRegistry.getInstance();

	@BeforeAll
	static void start() throws Exception {
		// The path is relative to the working directory, so the tests must be run from the folder
		// that holds stubs/salesforce/seed.json.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/salesforce/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		// Appends a Contact lookup field whose lookup filter is active, written as the content of
		// a CustomField element with no root element;
		// customFieldPicklistRequiredFlagAndLookupFilter later turns that filter off.
		seed.getAsJsonObject("metadata").getAsJsonArray("CustomField").add("<fullName>Contact.Account__c</fullName><label>Account</label>"
				+ "<lookupFilter><active>true</active><isOptional>false</isOptional></lookupFilter><referenceTo>Account</referenceTo><type>Lookup</type>");
		// The changed seed is passed as JSON text, so the server starts with the default data plus
		// the lookup field.
		stub = new SalesforceStub(0, seed.toString()).start();
		stub.useTrustStore();
		// Logs in through the server's auth endpoint for API version 62.0; an exception here fails
		// every test in the class, since it is thrown from the @BeforeAll method.
		session = new LoginManager().login(new ConnectionSettings(ConnectionType.Production, "admin@example.com", "password1", "TOKEN1",
				stub.getAuthEndpoint("62.0"), null, null, null));
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	@Test
	void registryMakesEveryToolAndToolsListFindAndCache() throws Exception {
		// Every type name the registry reports must create a tool that reports the same type, and
		// an unknown name must throw.
		for (String type : registry.getToolTypes()) {
			assertEquals(type, registry.createTool(session, type).getMetadataType());
		}
		assertThrows(Exception.class, () -> registry.createTool(session, "NoSuchType"));

		// The ValidationRule tool must list the one seeded rule and read its formula; the cached
		// lookup is asked in lower case and answers under that same lower-case key, and a missing
		// name gives null rather than an exception.
		IMetadataTool<?> tool = registry.createTool(session, "ValidationRule");
		assertEquals(Arrays.asList("Account.Website_Required"), tool.listNames());
		assertEquals("ISBLANK(Website)", ((com.sforce.soap.metadata.ValidationRule) tool.findRecord("Account.Website_Required")).getErrorConditionFormula());
		assertTrue(tool.findCachedRecords(Arrays.asList("account.website_required")).containsKey("account.website_required"));
		assertNull(tool.findRecord("Account.Missing"));
	}

	@Test
	void triggersAreDisabledAndEnabledThroughTheZip() throws Exception {
		ApexTriggerTool tool = (ApexTriggerTool) registry.createTool(session, "ApexTrigger");
		assertEquals(Arrays.asList("AccountTrigger", "ContactTrigger"), tool.listNames());
		// After disabling AccountTrigger both triggers are expected inactive; enabling both must
		// make both active and leave the trigger source intact.
		tool.disableTrigger("AccountTrigger");
		assertEquals(ApexCodeUnitStatus.Inactive, tool.findRecord("AccountTrigger").getStatus());
		assertEquals(Arrays.asList("AccountTrigger", "ContactTrigger"), List.copyOf(tool.findInactiveNames()));
		tool.enableMetadata(Arrays.asList("AccountTrigger", "ContactTrigger"));
		assertEquals(Arrays.asList("AccountTrigger", "ContactTrigger"), List.copyOf(tool.findActiveNames()));
		assertTrue(new String(tool.findRecord("ContactTrigger").getContent(), StandardCharsets.UTF_8).startsWith("trigger ContactTrigger on Contact"));
	}

	@Test
	void failedDeployReportsItsErrors() throws Exception {
		ApexTriggerTool tool = (ApexTriggerTool) registry.createTool(session, "ApexTrigger");
		ApexTrigger trigger = new ApexTrigger();
		trigger.setFullName("ContactTrigger");
		trigger.setApiVersion(62.0);
		trigger.setStatus(ApexCodeUnitStatus.Active);
		// The body names a different trigger than ContactTrigger, so the deploy must fail, and its
		// message must carry the zip path of the file followed by the problem text.
		trigger.setContent("trigger Other on Nothing (before insert) {}".getBytes(StandardCharsets.UTF_8));
		Exception ex = assertThrows(Exception.class, () -> tool.deploy(trigger));
		assertTrue(ex.getMessage().contains("triggers/ContactTrigger.trigger: Expecting 'trigger ContactTrigger on {object}'"), ex.getMessage());
	}

	@Test
	void customFieldPicklistRequiredFlagAndLookupFilter() throws Exception {
		CustomFieldTool tool = (CustomFieldTool) registry.createTool(session, "CustomField");
		// The value given as hot is expected back as Hot, in both its full name and its label,
		// while Warm is kept as written.
		tool.replacePicklist(tool.findRecord("Account.Rating__c"), Arrays.asList("Warm", "hot"));
		CustomValue[] values = tool.findRecord("Account.Rating__c").getValueSet().getValueSetDefinition().getValue();
		assertEquals(Arrays.asList("Warm", "Hot"), Arrays.stream(values).map(CustomValue::getFullName).collect(Collectors.toList()));
		assertEquals("Hot", values[1].getLabel());

		// Making Rating__c required and turning off the Contact lookup filter must change only
		// those settings; the lookup still points at Account afterwards.
		tool.restrictRequiredFields("Account", Arrays.asList("Rating__c"));
		assertTrue(tool.findRecord("Account.Rating__c").isRequired());
		tool.disableLookupFilters("Contact", Arrays.asList("Account__c"));
		CustomField lookup = tool.findRecord("Contact.Account__c");
		assertFalse(lookup.getLookupFilter().isActive());
		assertEquals("Account", lookup.getReferenceTo());
	}

	@Test
	void duplicateRulesSwitchedAndListedPerObject() throws Exception {
		DuplicateRuleTool tool = (DuplicateRuleTool) registry.createTool(session, "DuplicateRule");
		List<String> names = Arrays.asList("Account.Standard_Account_Duplicate_Rule");
		// The Account rule starts active; once disabled it leaves the active list but stays in the
		// full list, and Contact has no rules either way. The rule is not re-enabled, so it stays
		// disabled for later tests.
		assertEquals(names, tool.getSObjectActiveDuplicateRuleNames("Account"));
		tool.disableMetadata(names);
		assertEquals(List.of(), tool.getSObjectActiveDuplicateRuleNames("Account"));
		assertEquals(names, tool.getSObjectDuplicateRuleNames("Account"));
		assertEquals(List.of(), tool.getSObjectDuplicateRuleNames("Contact"));
	}

	@Test
	void validationRulesSwitchedAndListedPerObject() throws Exception {
		ValidationRuleTool tool = (ValidationRuleTool) registry.createTool(session, "ValidationRule");
		List<String> names = Arrays.asList("Account.Website_Required");
		assertEquals(names, tool.getSObjectActiveValidationRuleNames("Account"));
		// Disabling and then enabling puts the rule back as it was, so this test leaves the server
		// state unchanged.
		tool.disableMetadata(names);
		assertFalse(tool.findRecord("Account.Website_Required").isActive());
		tool.enableMetadata(names);
		assertTrue(tool.findRecord("Account.Website_Required").isActive());
	}

	@Test
	void workflowRulesSwitchedAndListedPerObject() throws Exception {
		WorkflowRuleTool tool = (WorkflowRuleTool) registry.createTool(session, "WorkflowRule");
		List<String> names = Arrays.asList("Account.Notify_Owner");
		assertEquals(names, tool.getSObjectActiveWorkflowRuleNames("Account"));
		// After disabling, no workflow rule at all is expected to be active, and after enabling
		// only Account.Notify_Owner.
		tool.disableMetadata(names);
		assertEquals(List.of(), tool.listActiveNames(false));
		tool.enableMetadata(names);
		assertEquals(names, tool.listActiveNames(false));
	}

	@Test
	void flowsListedWithActiveVersionsAndSwitchedThroughDefinitions() throws Exception {
		FlowTool tool = (FlowTool) registry.createTool(session, "Flow");
		// An active flow is listed as name-version (Welcome-1); once disabled, only the bare name
		// Welcome is listed and nothing is active, and enabling Welcome-2 makes version 2, not
		// version 1, the active one.
		assertEquals(Arrays.asList("Welcome-1"), tool.listNames(false));
		tool.disableFlows(Arrays.asList("Welcome-1"));
		assertEquals(Arrays.asList("Welcome"), tool.listNames(false));
		assertEquals(List.of(), tool.listActiveNames(false));
		tool.enableFlows(Arrays.asList("Welcome-2"));
		assertEquals(Arrays.asList("Welcome-2"), tool.listActiveNames(false));
	}
}
