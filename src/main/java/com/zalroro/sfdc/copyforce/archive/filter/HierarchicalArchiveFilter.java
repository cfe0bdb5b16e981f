/*
 * Archive filter that selects root records of a dependency plan and, for each query batch, adds
 * their child records before passing them on. The plan is built from the session's schema for
 * Attachment following only child relationships, then overlaid with a plan and a record filter
 * restored from the config XML. Configuration runs once, either in the session constructor or on
 * the first findDeepMatches call, which needs a session in the request. Each query batch goes to a
 * DependencyArchiveCallback, which walks the plan and hands the expanded batch to the handler.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.metadata.MetadataReader;
import com.zalroro.sfdc.copyforce.metadata.MetadataRegistry;
import com.zalroro.sfdc.partner.PartnerSession;
import com.renrazo.copystormdatabase.querytool.QueryCallback;
import com.renrazo.copystormdatabase.querytool.QueryDefinition;
import com.renrazo.copystormdatabase.querytool.QueryFactory;
import com.renrazo.copystormdatabase.querytool.QueryOptions;
import com.renrazo.copystormdatabase.querytool.QueryRunner;
import com.renrazo.copystormdatabase.util.recordfilter.RecordFilterModel;
import com.renrazo.salesforce.util.dependency.DependencyOptions;
import com.renrazo.salesforce.util.dependency.DependencyPlan;
import com.renrazo.salesforce.util.dependency.DependencyPlanBuilder;
import com.renrazo.salesforce.util.dependency.DependencyPlanDeserializer;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class HierarchicalArchiveFilter extends AbstractArchiveFilter {

	private static Log LOG = LogFactory.getLog(HierarchicalArchiveFilter.class);

	/**
	 * Property keys read from the config XML, which is loaded as a Java Properties XML document.
	 */
	public static String PROP_RECORD_FILTER = "RecordFilter";
	public static String PROP_DEPENDENCY_PLAN = "DependencyPlan";

	/**
	 * Package-visible so DependencyArchiveCallback can walk it; null until configure has run.
	 */
	DependencyPlan dependencyPlan;

	private RecordFilterModel filterModel = new RecordFilterModel();

	private String configXml;

	/**
	 * Guards configure so the plan is built and restored only once per instance.
	 */
	private boolean initialized = false;
	
	/**
	 * Configuration is put off until a request with a session arrives.
	 */
	public HierarchicalArchiveFilter(String configXml) {
		this.configXml = configXml;
	}
	
	@Deprecated
	public HierarchicalArchiveFilter(PartnerSession session, DataSource dataSource, String configXml) {
		this(session, new JdbcTemplate(dataSource), configXml);
	}
	
	public HierarchicalArchiveFilter(PartnerSession session, JdbcTemplate template, String configXml) {
		this.configXml = configXml;
		configure(session);
	}
	
	private void configure(PartnerSession session) {
		if( initialized ) {
			return;
		}
		
		DependencyPlanBuilder builder = new DependencyPlanBuilder(session);
		DependencyOptions options = new DependencyOptions();
		// Only child relationships are followed; lookups, attachments and deleted records are left
		// out.
		options.setIncludeLookups(false);
		options.setIncludeChildren(true);
		options.setIncludeAttachments(false);
		options.setIncludeDeleted(false);
		dependencyPlan = builder.build("Attachment", options);

		// Blank XML keeps the newly built plan and an empty record filter.
		if (!StringUtils.isBlank(this.configXml)) {
			Properties properties = new Properties();
			try {
				properties.loadFromXML(new ByteArrayInputStream(this.configXml.getBytes("UTF-8")));
				String dependencyPlanXML = properties.getProperty(PROP_DEPENDENCY_PLAN);
				String recordFilterXML = properties.getProperty(PROP_RECORD_FILTER);
				// Each part is restored on its own, so a bad record filter does not stop the plan
				// from being restored, and the reverse.
				try {
					filterModel.load(recordFilterXML);
				} catch (Exception ex) {
					LOG.error("Failed to deserialize filter model", ex);
				}
				try {
					new DependencyPlanDeserializer().deserialize(dependencyPlan, dependencyPlanXML);
				} catch (Exception ex) {
					LOG.error("Failed to deserialize dependency plan", ex);
				}
			} catch (Exception ex) {
				LOG.error("Failed to restore the state of a HierachicalArchiveFilter", ex);
			}
		}
		// Set even after logged failures, so a broken configuration is not tried again.
		initialized = true;
	}

	public DependencyPlan getDependencyPlan() {
		return dependencyPlan;
	}

	public RecordFilterModel getFilterModel() {
		return filterModel;
	}

	@Override
	public List<String> findMatches(JdbcTemplate template, String objectName, List<String> ids, ArchiveContext control) {
		// Only the deep search is supported here, so isMatch and the list findMatches overloads
		// fail for this filter, while findMatches with a request still works.
		throw new UnsupportedOperationException("Use findDeepMatches() with the HierarchicalArchiveFilter");
	}

	@Override
	public void findDeepMatches(final ArchiveRequest request, final ArchiveBatchHandler batchHandler, ArchiveContext control) {

		PartnerSession session = request.getSession();
		JdbcTemplate jdbcTemplate = request.getJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();
		String objectName = request.getObjectName();
		
		if (null == session) {
			// The session is needed to build the dependency plan and to look up the root object's
			// timestamp field.
			throw new UnsupportedOperationException("A Hierarchical Archive findDeepMatches() requires a non-null LoginManager.Session");
		}

		configure(session);
		
		String startObject = dependencyPlan.getRoot().getObject().getName();

		MetadataReader reader = MetadataRegistry.getInstance();
		// Objects not present in the replica are skipped without calling the handler.
		if( !reader.isAvailable(dataSource,objectName)) {
			return;
		}
		
		RecordFilterModel filterModel = createRecordFilterModel(reader.getMetadata(dataSource,objectName), request);
		// The restored record filter is added after the date conditions.
		if (null != this.filterModel) {
			filterModel.add(this.filterModel);
		}

		QueryDefinition definition = new QueryDefinition();
		
		definition.setBatchSize(request.getBatchSize());
		definition.setObjectName(startObject);
		definition.setFilterModel(filterModel);

		QueryCallback callback = new DependencyArchiveCallback(this, startObject, control, jdbcTemplate, request, batchHandler);
		QueryOptions options = new QueryOptions();

		QueryRunner queryRunner = QueryFactory.create(MetadataRegistry.getInstance(), jdbcTemplate.getDataSource(), options);

		// A root object with no timestamp field in the session is not queried at all, so the
		// handler is never called.
		if (session.getTimestampField(startObject) == null) {
			LOG.info("Skipping query of '" + startObject + "' because it does not have a timestamp column");
		} else if (null == request.getIds()) {
			queryRunner.run(definition, callback);
		} else {
			queryRunner.run(definition, request.getIds(), callback);
		}
	}
}
