package com.zalroro.sfdc.connect.credentials;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs one Salesforce CLI operation of the scratch org credentials in the background and reports
 * its output. The credentials share one task and set it up again before each run.
 */
class ScratchOrgTask
{
	private static Log log = LogFactory.getLog(ScratchOrgTask.class);
	/**
	 * The system property naming the Salesforce CLI program; sf, found on the PATH, when unset.
	 */
	static final String CLI_PROPERTY = "salesforce.cli";
	/**
	 * Mode bits: a failure is shown in a dialog, the output of a success is shown in a dialog,
	 * the output is logged.
	 */
	static final int REPORT_FAILURE = 1;
	static final int REPORT_SUCCESS = 2;
	static final int LOG_OUTPUT = 16;

	final ScratchOrgCredentials owner;
	ExistingCredentialItem selectedItem;
	Operation operation;
	String title;
	String status;
	String output = "";
	int mode;
	/**
	 * The thread of the latest run.
	 */
	Thread thread;

	ScratchOrgTask(ScratchOrgCredentials owner)
	{
		this.owner = owner;
	}

	public void setSelectedItem(ExistingCredentialItem selectedItem)
	{
		this.selectedItem = selectedItem;
	}

	public void setOperation(Operation operation)
	{
		this.operation = operation;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setOutput(String output)
	{
		this.output = output;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Asks the user what the operation needs, then runs the CLI on a new thread and hands its
	 * answer back on the event thread. The settings are read now, so the next set up does not
	 * change a run in progress.
	 */
	public void execute()
	{
		final Operation op = operation;
		final ExistingCredentialItem item = selectedItem;
		final List<String> args;
		switch (OperationSwitchMap.OperationSwitchMap[op.ordinal()])
		{
		case 3: // CREATE
			ScratchOrgDefinitionPanel definition = new ScratchOrgDefinitionPanel(owner);
			if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(owner.panel, definition, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
				return;
			args = new ArrayList<String>(Arrays.asList("org", "create", "scratch", "--definition-file", definition.saveDefinition(), "--alias", definition.getOrgName(), "--json"));
			if (owner.scratchOrgChecked)
				args.add("--set-default");
			break;
		case 4: // DELETE
			if (null == item)
				return;
			JFrame frame = JOptionPane.getFrameForComponent(owner.panel) instanceof JFrame ? (JFrame) JOptionPane.getFrameForComponent(owner.panel) : null;
			int choice = ScratchOrgDeleteDialog.showDialog(frame, title, item.getIdentifier());
			// 1 only removes the org from the application's list, 2 cancels
			if (1 == choice)
				owner.existingCredentialsComboBox.removeItem(item);
			if (0 != choice)
				return;
			args = Arrays.asList("org", "delete", "scratch", "--target-org", item.getIdentifier(), "--no-prompt", "--json");
			break;
		case 6: // EXIST
			args = Arrays.asList("org", "display", "--target-org", item.getIdentifier(), "--json");
			break;
		case 7: // LIST
			args = Arrays.asList("org", "list", "--json");
			break;
		default:
			log.error(op.getVerb() + " is not an operation of the scratch org credentials");
			return;
		}
		log.info(status + (null == item ? "" : item.getIdentifier()));
		final String runTitle = title;
		final int runMode = mode;
		thread = new Thread(() -> {
			StringBuilder out = new StringBuilder();
			JsonObject result = null;
			Exception error = null;
			try
			{
				result = runCli(out, args);
			}
			catch (Exception ex)
			{
				error = ex;
			}
			final JsonObject answer = result;
			final Exception failure = error;
			SwingUtilities.invokeLater(() -> finish(op, item, args, runTitle, runMode, out.toString(), answer, failure));
		});
		thread.start();
	}

	/**
	 * Applies the CLI's answer to the credentials and reports the output as the mode asks.
	 */
	void finish(Operation op, ExistingCredentialItem item, List<String> args, String runTitle, int runMode, String out, JsonObject answer, Exception failure)
	{
		setOutput(out);
		if (0 != (runMode & LOG_OUTPUT))
			log.info(out);
		if (null != failure)
		{
			log.error(runTitle + " failed", failure);
			if (0 != (runMode & REPORT_FAILURE))
				JOptionPane.showMessageDialog(owner.panel, failure.getMessage(), runTitle, JOptionPane.ERROR_MESSAGE);
			return;
		}
		switch (OperationSwitchMap.OperationSwitchMap[op.ordinal()])
		{
		case 3: // CREATE
			// The new org goes by the alias it was created with
			answer.addProperty("alias", args.get(args.indexOf("--alias") + 1));
			ExistingCredentialItem created = owner.newItem(answer);
			owner.existingCredentialsComboBox.addItem(created);
			owner.existingCredentialsComboBox.setSelectedItem(created);
			break;
		case 4: // DELETE
			owner.existingCredentialsComboBox.removeItem(item);
			break;
		case 6: // EXIST
			owner.orgAnswer = answer;
			break;
		case 7: // LIST
			owner.setExistingOrgs(answer.getAsJsonArray("scratchOrgs"));
			break;
		}
		if (0 != (runMode & REPORT_SUCCESS))
			JOptionPane.showMessageDialog(owner.panel, new JScrollPane(new JTextArea(out, 15, 60)), runTitle, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Runs the CLI with the arguments, adds what it prints to the output and returns the result
	 * of its JSON answer. An answer with a status other than 0 is thrown with the CLI's message.
	 */
	static JsonObject runCli(StringBuilder output, List<String> args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty(CLI_PROPERTY, "sf"));
		command.addAll(args);
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process process = pb.start();
		output.append(IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8));
		process.waitFor();
		JsonObject answer = JsonParser.parseString(output.toString()).getAsJsonObject();
		if (0 != answer.get("status").getAsInt())
			throw new Exception(answer.get("message").getAsString());
		return answer.getAsJsonObject("result");
	}
}
