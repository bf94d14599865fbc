package au.gov.pelvedex.transport.speedadviser.db;

/**
 * Location where an expanded database file is located.
 * 
 */
public enum ExpandedDatabaseLocation {
	/**
	 * Enum value to indicate than an expanded database file is located 
	 * in 'external' storage, as defined by the operating system.
	 */
	EXTERNAL,
	/**
	 * Enum value to indicate than an expanded database file is located 
	 * in 'internal' storage, as defined by the operating system.
	 */
	INTERNAL;
}
