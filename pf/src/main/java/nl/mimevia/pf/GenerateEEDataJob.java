/*
 * A Quartz job that rebuilds a cached XML file of persons. It reads the person list through
 * PGPRDDAO and resolves each entry's anr into a target Persoon with Persons.getTargetPersoon,
 * which uses both the PGPRD DAO and a PersonsDAO. It then serializes the collected list to the
 * configured newest-cache file. EEStatistics checks the written file, and the file is copied over
 * the latest-stable cache file only when it reports okay, so a rejected run leaves the stable copy
 * as it was. @DisallowConcurrentExecution stops two runs from writing the same file at the same
 * time.
 */
package nl.mimevia.pf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import nl.mimevia.pf.dao.PGPRDDAO;
import nl.mimevia.pf.dao.PersonsDAO;
import nl.mimevia.pf.jaxb.pf.EEStatistics;
import nl.mimevia.pf.jaxb.pf.Personen;
import nl.mimevia.pf.jaxb.pf.Persoon;
import nl.mimevia.pf.rest.Persons;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.mokolo.commons.io.rrr.Remote;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@DisallowConcurrentExecution
public class GenerateEEDataJob implements Job {
	
	private final static Logger log = Logger.getLogger(GenerateEEDataJob.class);
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("Start scheduled job; class=" + this.getClass().getName());
		try {
			Personen targetPersonen = new Personen();
			Remote pgprdRemote = PGPRDRemoteFactory.makeRemote();
			PGPRDDAO pgprdDAO = new PGPRDDAO(pgprdRemote);
			Personen srcPersonen = pgprdDAO.getPersonen();
			log.info(srcPersonen.personen.size() + " personen");
			Remote pureRemote = PureRemoteFactory.makeRemote();
			PersonsDAO personsDAO = new PersonsDAO(pureRemote); 
			// Persons are resolved one by one, in source order. Any exception here aborts the run
			// before the output file is opened, so the previous newest file is left as it was.
			for (Persoon srcPersoon : srcPersonen.personen) {
				Persoon targetPersoon = Persons.getTargetPersoon(srcPersoon.anr, pgprdDAO, personsDAO);
				targetPersonen.personen.add(targetPersoon);
			}    		
			File outputFile = Configuration.getConfiguration().getEEDataCacheNewestFile();
			OutputStream os = new FileOutputStream(outputFile);
	    	try {
	    		Personen.serializeToXml(targetPersonen, os);	
	    		// After generating the data a validation is done; if it is okay, the file is copied to a second location
		        EEStatistics stats = EEStatistics.build("Newest", outputFile);
		        // A not-okay result is only logged as a warning, and the job still ends normally.
		        if (stats.okay) {
		        	FileUtils.copyFile(outputFile, Configuration.getConfiguration().getEEDataCacheLatestStableFile());
		        	log.info("EEData-file okay; copied to latest stable file");
		        }
		        else {
		        	log.warn("New EEData-file okay NOT okay; reason = "+stats.notOkayReason);
		        }
	    	}
		    finally {
		    	os.close();
		    }
		}
		catch (Exception e) {
			// Quartz receives the failure wrapped, and the finished message is not logged for that
			// run.
			throw new JobExecutionException(e);
		}
		log.info("Finished scheduled job; class=" + this.getClass().getName());
	}

}
