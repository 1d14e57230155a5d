package nl.mimevia.commons.lang;

import java.util.UUID;

/**
 * Generic interface to represent a connection to a data
 * store.
 */
public interface DataAccessor {
	
	/**
	 * Prepare object for use. Get ready to setup 
	 * infrastructure or open connections.
	 */
	public void init();

	/**
	 * Run DBMS to prepare it for use (install schema's,
	 * start demons and so forth.
	 */
	public void setupInfrastructure();

	/**
	 * Load JDBC driver (or any other driver that is
	 * needed to communicate with the data store).
	 */
	public void loadDriver();

	/**
	 * See if data store imposes transactions. @ThreadSafe.
	 */
	public boolean supportsTransactions();

	/**
	 * See if DBMS guarantees consistency, meaning that
	 * no inconsistencies are introduced in the form of
	 * partially updated data. @ThreadSafe.
	 */
	public boolean guardsConsistency();
	
	/**
	 * Obtain a connection handle that basically can be 
	 * used as a thread id.
	 */
	public UUID getConnectionHandle();
	
	/**
	 * Close connection associated with <em>connectionHandle</em>.
	 */
	public void closeConnection(UUID connectionHandle);
	
	/**
	 * Commit transaction.
	 */
	public void commit(UUID connectionHandle);
	
	/**
	 * Roll-back transaction.
	 */
	public void rollback(UUID connectionHandle);
	
}
