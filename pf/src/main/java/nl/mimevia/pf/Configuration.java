package nl.mimevia.pf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import nl.mimevia.commons.lang.ConfigurationLoader;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Process-wide configuration held as a lazily loaded singleton of properties.
 */
public class Configuration extends nl.mimevia.commons.lang.Configuration {

	private static final long serialVersionUID = 3098000068482571886L;

	private static volatile Configuration configuration = null;

	private Configuration() {
	}

	/**
	 * The next getConfiguration call builds and loads a new instance.
	 */
	public static void resetConfiguration() {
		synchronized (Configuration.class) {
			configuration = null;
		}
	}

	/**
	 * The instance is assigned after loading, so no other thread sees it half loaded. A failed
	 * load still assigns and returns it, possibly empty or partly filled.
	 */
	public static Configuration getConfiguration() {
		if (configuration == null) {
			synchronized (Configuration.class) {
				if (configuration == null) {
					Configuration newConfiguration = new Configuration();
					try {
						ConfigurationLoader.loadConfiguration(
								newConfiguration, "pf", ConfigurationLoader.USE_ALL);
					} catch (Exception e) {
						Utils.handleException(e);
						e.printStackTrace();
					}
					configuration = newConfiguration;
				}
			}
		}
		return configuration;
	}

	public Map<String, String> toStringStringMap() {
		Map<String, String> map = new HashMap<String, String>();
		Set<Map.Entry<Object, Object>> entrySet = entrySet();
		for (Map.Entry<Object, Object> entry : entrySet) {
			map.put(entry.getKey().toString(), entry.getValue().toString());
		}
		return map;
	}
	
	/**
	 * Returns null if a pf.pure property is missing or the api key is not a UUID. Username and
	 * password are left null.
	 */
	public PureWSDAO buildPureWSDAO() {
		PureWSDAO dao = null;
		try {
			String host = getProperty("pf.pure.host");
			String path = getProperty("pf.pure.path");
			UUID apiKey = UUID.fromString(getProperty("pf.pure.api-key"));
			dao = new PureWSDAO(host, path, apiKey, null, null);		
		} catch (Exception e) {
			Utils.handleException(e);
			e.printStackTrace();
		}
		return dao;
	}

	/**
	 * The file that each run of GenerateEEDataJob writes.
	 */
	public File getEEDataCacheNewestFile() {
		return new File(getString("ee-data.cache.newest"));
	}

	/**
	 * The copy of the newest file that last passed the EEStatistics check.
	 */
	public File getEEDataCacheLatestStableFile() {
		return new File(getString("ee-data.cache.latest-stable"));
	}

	public int getEEDataMinCount() {
		return Integer.parseInt(getString("ee-data.min-count"));
	}

	public int getEEDataMaxCount() {
		return Integer.parseInt(getString("ee-data.max-count"));
	}

	/**
	 * A fraction of the count, e.g. 0.25.
	 */
	public double getEEDataMinFractionScientific() {
		return Double.parseDouble(getString("ee-data.min-fraction-scientific"));
	}

	public double getEEDataMaxFractionScientific() {
		return Double.parseDouble(getString("ee-data.max-fraction-scientific"));
	}

	/**
	 * Starts the Quartz scheduler, which runs GenerateEEDataJob on the cron expression of
	 * ee-data.cron, e.g. "0 0 5 * * ?" for every day at five. A failure is only logged.
	 */
	public void setupScheduler() {
		try {
			Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
			scheduler.scheduleJob(
					JobBuilder.newJob(GenerateEEDataJob.class).withIdentity("GenerateEEDataJob").build(),
					TriggerBuilder.newTrigger().withIdentity("GenerateEEDataTrigger")
							.withSchedule(CronScheduleBuilder.cronSchedule(getString("ee-data.cron"))).build());
			scheduler.start();
		} catch (Exception e) {
			Utils.handleException(e);
		}
	}

}
