package com.renrazo.copystormdatabase.util.dataset;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * What a snapshot export takes from the dataset: the times by date mode, start and end date, the
 * versions, and the snapshot it reads, by name and id.
 */
@Getter
@Setter
public class DatasetOptions {
	private Date startDate;
	private Date endDate;
	/**
	 * Null for the most recent records.
	 */
	private DateMode dateMode;
	private VersionStrategy versionStrategy = VersionStrategy.LAST;
	private String snapshotName;
	private Long snapshotId;
}
