/*
 * Answers metadata SOAP calls from the components stored in the shared Org. Finished retrieve and
 * deploy results are kept in maps keyed by generated ids, so that later status checks can fetch
 * them.
 */
package salesforce;

import com.sforce.soap.metadata.ApexTrigger;
import com.sforce.soap.metadata.AsyncRequestState;
import com.sforce.soap.metadata.AsyncResult;
import com.sforce.soap.metadata.CheckDeployStatus_element;
import com.sforce.soap.metadata.CheckRetrieveStatus_element;
import com.sforce.soap.metadata.DeployDetails;
import com.sforce.soap.metadata.DeployMessage;
import com.sforce.soap.metadata.DeployOptions;
import com.sforce.soap.metadata.DeployProblemType;
import com.sforce.soap.metadata.DeployResult;
import com.sforce.soap.metadata.DeployStatus;
import com.sforce.soap.metadata.Deploy_element;
import com.sforce.soap.metadata.Error;
import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.ListMetadataQuery;
import com.sforce.soap.metadata.ListMetadata_element;
import com.sforce.soap.metadata.ManageableState;
import com.sforce.soap.metadata.Metadata;
import com.sforce.soap.metadata.PackageTypeMembers;
import com.sforce.soap.metadata.ReadMetadata_element;
import com.sforce.soap.metadata.ReadResult;
import com.sforce.soap.metadata.RetrieveMessage;
import com.sforce.soap.metadata.RetrieveRequest;
import com.sforce.soap.metadata.RetrieveResult;
import com.sforce.soap.metadata.RetrieveStatus;
import com.sforce.soap.metadata.Retrieve_element;
import com.sforce.soap.metadata.SaveResult;
import com.sforce.soap.metadata.SessionHeader_element;
import com.sforce.soap.metadata.StatusCode;
import com.sforce.soap.metadata.UpdateMetadata_element;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;

/**
 * Stand-in for Salesforce: the metadata SOAP API (/services/Soap/m/{version}). Serves
 * listMetadata, readMetadata, updateMetadata, retrieve with checkRetrieveStatus (a zip with
 * package.xml and the component files; triggers as triggers/{name}.trigger and its -meta.xml,
 * other types as {type}s/{name}.{type} XML) and deploy with checkDeployStatus, which applies such
 * a zip to the stored components or reports its component failures and applies nothing.
 */
class MetadataApi extends SoapApi {
	static final String NS = "http://soap.sforce.com/2006/04/metadata";
	private static final TypeMapper io = new TypeMapper(null, null, false);
	private static final Pattern triggerHeader = Pattern.compile("\\s*trigger\\s+(\\w+)\\s+on\\s+(\\w+)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private final Map<String, RetrieveResult> retrieves = new ConcurrentHashMap<String, RetrieveResult>();
	private final Map<String, DeployResult> deploys = new ConcurrentHashMap<String, DeployResult>();

	MetadataApi(Org org) {
		super(org, NS, "com.sforce.soap.metadata");
	}

	/** Reads a component of a type from its XML, or from only the content of its root element. */
	static Metadata read(String type, String xml) {
		try {
			String text = xml.trim();
			if (!text.startsWith("<?xml") && !text.startsWith("<" + type + " ")) {
				text = "<" + type + " xmlns=\"" + NS + "\">" + text + "</" + type + ">";
			}
			XmlInputStream in = new XmlInputStream();
			in.setInput(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
			Metadata m = (Metadata) Class.forName("com.sforce.soap.metadata." + type).getDeclaredConstructor().newInstance();
			m.load(in, io);
			return m;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + type + ": " + e.getMessage(), e);
		}
	}

	/** A component as the XML of a metadata file. */
	static String write(Metadata m) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			XmlOutputStream out = new XmlOutputStream(bytes, true);
			out.startDocument();
			out.setPrefix("", NS);
			out.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			m.write(new QName(NS, m.getClass().getSimpleName()), out, io);
			out.endDocument();
			out.close();
			return SalesforceStub.bytes(bytes);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets a parent's array property (such as ValidationRules) to its stored child components, if it has any. */
	static void setChildren(Metadata parent, String property, List<Metadata> children) {
		if (children.isEmpty()) {
			return;
		}
		try {
			for (Method m : parent.getClass().getMethods()) {
				if (m.getName().equals("set" + property) && m.getParameterTypes()[0].isArray()) {
					Object array = Array.newInstance(m.getParameterTypes()[0].getComponentType(), children.size());
					for (int i = 0; i < children.size(); i++) {
						Array.set(array, i, children.get(i));
					}
					m.invoke(parent, array);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	Object call(HttpExchange ex, String op, XMLizable request, Map<String, Object> headers) throws Exception {
		SessionHeader_element session = (SessionHeader_element) headers.get("SessionHeader");
		Map<String, String> user = org.sessionUser(null == session ? null : session.getSessionId());
		if (null == user) {
			throw new Fault("INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader: Illegal Session");
		}
		switch (op) {
		case "listMetadata":
			List<FileProperties> files = new ArrayList<FileProperties>();
			for (ListMetadataQuery q : ((ListMetadata_element) request).getQueries()) {
				for (Map.Entry<String, String> e : org.metadataNames(q.getType()).entrySet()) {
					files.add(properties(q.getType(), e.getKey(), e.getValue(), user));
				}
			}
			return files.toArray(new FileProperties[0]);
		case "readMetadata":
			ReadMetadata_element read = (ReadMetadata_element) request;
			List<Metadata> records = new ArrayList<Metadata>();
			for (String name : read.getFullNames()) {
				Metadata m = org.getMetadata(read.getType(), name);
				if (null != m) {
					records.add(m);
				}
			}
			ReadResult result = new ReadResult();
			result.setRecords(records.toArray(new Metadata[0]));
			return result;
		case "updateMetadata":
			List<SaveResult> saved = new ArrayList<SaveResult>();
			for (Metadata m : ((UpdateMetadata_element) request).getMetadata()) {
				SaveResult r = new SaveResult();
				r.setFullName(m.getFullName());
				String type = m.getClass().getSimpleName();
				r.setSuccess(null != m.getFullName() && org.metadataNames(type).containsKey(m.getFullName()));
				if (r.isSuccess()) {
					org.putMetadata(m);
				} else {
					Error error = new Error();
					error.setStatusCode(StatusCode.INVALID_CROSS_REFERENCE_KEY);
					error.setMessage("In field: fullName - no " + type + " named " + m.getFullName() + " found");
					error.setFields(new String[] { "fullName" });
					r.setErrors(new Error[] { error });
				}
				saved.add(r);
			}
			return saved.toArray(new SaveResult[0]);
		case "retrieve":
			return retrieve(((Retrieve_element) request).getRetrieveRequest(), user);
		case "checkRetrieveStatus":
			return found(retrieves.get(((CheckRetrieveStatus_element) request).getAsyncProcessId()));
		case "deploy":
			Deploy_element deploy = (Deploy_element) request;
			return deploy(deploy.getZipFile(), null == deploy.getDeployOptions() ? new DeployOptions() : deploy.getDeployOptions(), user);
		case "checkDeployStatus":
			return found(deploys.get(((CheckDeployStatus_element) request).getAsyncProcessId()));
		default:
			// Any other operation is refused, whereas Salesforce also serves calls such as
			// createMetadata, deleteMetadata, upsertMetadata and describeMetadata.
			throw new Fault("INVALID_OPERATION", "The stand-in does not serve " + op);
		}
	}

	private static <T> T found(T result) {
		if (null == result) {
			throw new Fault("INVALID_ID_FIELD", "invalid async process id");
		}
		return result;
	}

	private static String lowerFirst(String type) {
		return Character.toLowerCase(type.charAt(0)) + type.substring(1);
	}

	/**
	 * Every non-trigger type gets its own {type}s folder and file here; Salesforce keeps child
	 * types such as CustomField, ValidationRule and WorkflowRule inside the files of their parent
	 * object or workflow.
	 */
	static String fileName(String type, String name) {
		return "ApexTrigger".equals(type) ? "triggers/" + name + ".trigger" : lowerFirst(type) + "s/" + name + "." + lowerFirst(type);
	}

	/**
	 * Listed properties of a component. As in Salesforce, a managed component's name leaves out
	 * its namespace prefix, which comes separately.
	 */
	private FileProperties properties(String type, String name, String namespace, Map<String, String> user) {
		FileProperties p = new FileProperties();
		p.setType(type);
		String listed = name;
		if (null != namespace && !"ApexTrigger".equals(type)) {
			listed = name.replaceAll("(^|\\.)" + Pattern.quote(namespace) + "__(?=[A-Za-z0-9_]+__[a-z]+(\\.|$))", "$1");
		}
		p.setFullName(listed);
		p.setFileName(fileName(type, name));
		Map<String, String> trigger = "ApexTrigger".equals(type) ? org.trigger(name) : null;
		p.setId(null != trigger ? trigger.get("Id") : String.format("0Md%012dAAA", Math.abs((long) (type + "." + name.toLowerCase()).hashCode())));
		p.setNamespacePrefix(namespace);
		p.setManageableState(null == namespace ? ManageableState.unmanaged : ManageableState.installed);
		// The created and modified dates are the time of this call, and the creator is the calling
		// user, whereas Salesforce reports when and by whom each component was actually created
		// and last changed.
		Calendar now = Calendar.getInstance();
		p.setCreatedById(user.get("Id"));
		p.setCreatedByName(user.get("Name"));
		p.setCreatedDate(now);
		p.setLastModifiedById(user.get("Id"));
		p.setLastModifiedByName(user.get("Name"));
		p.setLastModifiedDate(now);
		return p;
	}

	private AsyncResult retrieve(RetrieveRequest request, Map<String, String> user) throws Exception {
		String prefix = request.isSinglePackage() ? "" : "unpackaged/";
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		List<FileProperties> properties = new ArrayList<FileProperties>();
		List<RetrieveMessage> messages = new ArrayList<RetrieveMessage>();
		com.sforce.soap.metadata.Package manifest = new com.sforce.soap.metadata.Package();
		List<PackageTypeMembers> types = new ArrayList<PackageTypeMembers>();
		for (PackageTypeMembers t : null == request.getUnpackaged() ? new PackageTypeMembers[0] : request.getUnpackaged().getTypes()) {
			String type = t.getName();
			Map<String, String> names = org.metadataNames(type);
			List<String> members = Arrays.asList(t.getMembers()).contains("*") ? new ArrayList<String>(names.keySet()) : Arrays.asList(t.getMembers());
			List<String> retrieved = new ArrayList<String>();
			for (String name : members) {
				Metadata m = org.getMetadata(type, name);
				if (null == m) {
					RetrieveMessage message = new RetrieveMessage();
					message.setFileName(prefix + "package.xml");
					message.setProblem("Entity of type '" + type + "' named '" + name + "' cannot be found");
					messages.add(message);
					continue;
				}
				if (m instanceof ApexTrigger) {
					ApexTrigger trigger = (ApexTrigger) m;
					ApexTrigger meta = new ApexTrigger();
					meta.setApiVersion(trigger.getApiVersion());
					meta.setStatus(trigger.getStatus());
					files.put(prefix + fileName(type, name), trigger.getContent());
					files.put(prefix + fileName(type, name) + "-meta.xml", write(meta).getBytes(StandardCharsets.UTF_8));
				} else {
					files.put(prefix + fileName(type, name), write(m).getBytes(StandardCharsets.UTF_8));
				}
				properties.add(properties(type, name, names.get(name), user));
				retrieved.add(m.getFullName());
			}
			PackageTypeMembers listed = new PackageTypeMembers();
			listed.setName(type);
			listed.setMembers(retrieved.toArray(new String[0]));
			types.add(listed);
		}
		manifest.setTypes(types.toArray(new PackageTypeMembers[0]));
		manifest.setVersion(request.getApiVersion() > 0 ? Double.toString(request.getApiVersion()) : "62.0");
		files.put(prefix + "package.xml", write(manifest).getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				out.putNextEntry(new ZipEntry(f.getKey()));
				out.write(f.getValue());
				out.closeEntry();
			}
		}
		RetrieveResult result = new RetrieveResult();
		result.setId(newId("09S"));
		// The zip is built in full before the call returns, and the result is already done;
		// Salesforce runs a retrieve asynchronously, so callers poll checkRetrieveStatus until it
		// finishes.
		result.setDone(true);
		result.setStatus(RetrieveStatus.Succeeded);
		result.setSuccess(true);
		result.setZipFile(zip.toByteArray());
		result.setFileProperties(properties.toArray(new FileProperties[0]));
		result.setMessages(messages.toArray(new RetrieveMessage[0]));
		retrieves.put(result.getId(), result);
		return async(result.getId());
	}

	private String newId(String prefix) {
		return prefix + String.format("%012d", retrieves.size() + deploys.size() + 1) + "AAA";
	}

	private static AsyncResult async(String id) {
		AsyncResult async = new AsyncResult();
		async.setId(id);
		async.setDone(true);
		async.setState(AsyncRequestState.Completed);
		return async;
	}

	private static DeployMessage message(String file, String type, String name, String problem) {
		DeployMessage m = new DeployMessage();
		m.setFileName(file);
		m.setComponentType(type);
		m.setFullName(name);
		m.setSuccess(null == problem);
		m.setChanged(null == problem);
		if (null != problem) {
			m.setProblem(problem);
			m.setProblemType(DeployProblemType.Error);
		}
		m.setCreatedDate(Calendar.getInstance());
		return m;
	}

	/**
	 * Checks every component of the zip; applies them all when none fails and the deploy is not
	 * check-only. A trigger needs its -meta.xml and a source starting "trigger {name} on {object}"
	 * for a known object; other files must read as their type.
	 */
	private AsyncResult deploy(byte[] zip, DeployOptions options, Map<String, String> user) throws Exception {
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); null != e; e = in.getNextEntry()) {
				if (!e.isDirectory()) {
					files.put(e.getName().replaceFirst("^[^/]+/(?=.*/)|^unpackaged/", ""), in.readAllBytes());
				}
			}
		}
		List<DeployMessage> failures = new ArrayList<DeployMessage>();
		List<DeployMessage> successes = new ArrayList<DeployMessage>();
		Map<Metadata, String> pending = new LinkedHashMap<Metadata, String>();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String file = f.getKey();
			Matcher trigger = Pattern.compile("triggers/(\\w+)\\.trigger").matcher(file);
			// A destructiveChanges.xml at the zip root is not skipped here: it has no folder, gets
			// an empty type and fails to read. Salesforce instead deletes the components that file
			// names.
			if ("package.xml".equals(file) || file.endsWith("-meta.xml")) {
				continue;
			}
			String type = trigger.matches() ? "ApexTrigger" : file.contains("/") ? Character.toUpperCase(file.charAt(0)) + file.substring(1, file.indexOf('/') - 1) : "";
			String name = trigger.matches() ? trigger.group(1) : file.substring(file.indexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
			String problem = null;
			try {
				Metadata m;
				if (trigger.matches()) {
					byte[] meta = files.get(file + "-meta.xml");
					if (null == meta) {
						throw new IllegalArgumentException("No " + file + "-meta.xml found");
					}
					m = read(type, new String(meta, StandardCharsets.UTF_8));
					String source = new String(f.getValue(), StandardCharsets.UTF_8);
					Matcher header = triggerHeader.matcher(source);
					if (!header.matches() || !header.group(1).equalsIgnoreCase(name)) {
						throw new IllegalArgumentException("Expecting 'trigger " + name + " on {object}' at line 1");
					}
					if (!org.objects.containsKey(header.group(2)) || !org.objects.containsKey("ApexTrigger")) {
						throw new IllegalArgumentException("Invalid SObject type name: " + header.group(2));
					}
					((ApexTrigger) m).setContent(f.getValue());
					pending.put(m, header.group(2));
				} else {
					m = read(type, new String(f.getValue(), StandardCharsets.UTF_8));
					pending.put(m, null);
				}
				m.setFullName(name);
			} catch (RuntimeException e) {
				problem = e.getMessage();
			}
			(null == problem ? successes : failures).add(message(file, type, name, problem));
		}
		boolean success = failures.isEmpty();
		// Here any single failure stops every component from being applied, even with
		// rollbackOnError false, where Salesforce can deploy the components that succeeded. Of the
		// options, only checkOnly changes what happens; test levels and other options are ignored.
		if (success && !options.isCheckOnly()) {
			synchronized (org) {
				for (Map.Entry<Metadata, String> p : pending.entrySet()) {
					if (p.getKey() instanceof ApexTrigger && null == org.trigger(p.getKey().getFullName())) {
						Map<String, String> rec = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
						rec.put("Name", p.getKey().getFullName());
						rec.put("TableEnumOrId", org.object(p.getValue()).name);
						org.insert(org.object("ApexTrigger"), rec);
					}
					org.putMetadata(p.getKey());
				}
			}
		}
		DeployDetails details = new DeployDetails();
		details.setComponentFailures(failures.toArray(new DeployMessage[0]));
		details.setComponentSuccesses(successes.toArray(new DeployMessage[0]));
		DeployResult result = new DeployResult();
		result.setId(newId("0Af"));
		result.setDone(true);
		result.setSuccess(success);
		result.setStatus(success ? DeployStatus.Succeeded : DeployStatus.Failed);
		result.setCheckOnly(options.isCheckOnly());
		result.setRollbackOnError(options.isRollbackOnError());
		result.setIgnoreWarnings(options.isIgnoreWarnings());
		result.setNumberComponentsTotal(successes.size() + failures.size());
		result.setNumberComponentsDeployed(success ? successes.size() : 0);
		result.setNumberComponentErrors(failures.size());
		result.setDetails(details);
		if (!success) {
			result.setErrorMessage(failures.get(0).getProblem());
		}
		result.setCreatedBy(user.get("Id"));
		result.setCreatedByName(user.get("Name"));
		Calendar now = Calendar.getInstance();
		result.setCreatedDate(now);
		result.setStartDate(now);
		result.setCompletedDate(now);
		result.setLastModifiedDate(now);
		deploys.put(result.getId(), result);
		// The deploy has already finished when this returns, unlike Salesforce, where
		// checkDeployStatus must be polled until the deploy is done.
		return async(result.getId());
	}
}
