/*
 * Holds the application status as a JAXB root element, made of the build manifest, data statistics
 * and scheduler state, and flattens it into a key-value Model for rendering. toModel reads all
 * three fields, so they must be filled before it is called; of the three, only manifest is checked
 * for null.
 */
package nl.mimevia.pf.jaxb.pf;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.Manifest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;
import org.mokolo.commons.io.ManifestUtils;
import org.mokolo.commons.lang.DateFormat;
import org.mokolo.commons.lang.Model;
import org.mokolo.commons.system.quartz.CurrentlyExecutingJob;
import org.mokolo.commons.system.quartz.JobGroup;
import org.mokolo.commons.system.quartz.Scheduler;
import org.mokolo.commons.system.quartz.SchedulerJob;

@XmlRootElement
public class State {

	private static final Logger log = Logger.getLogger(State.class);

    @XmlElement(name = "manifest")
    public Manifest manifest;

    @XmlElement(name = "ee-data-statistics")
    public EEStatisticsList eeDataStatistics;

    @XmlElement
    public Scheduler scheduler;

    /**
     * Builds a model of key value pairs for rendering the state
     * @return
     */
    public Model toModel() {
    	Model model = new Model();
    	// The current time uses the same DATETIME_TZ format as the rewritten Build-Time value, so
    	// both appear in one style.
    	model.put("now", DateFormat.DATETIME_TZ.getSimpleDateFormat().format(new Date()));
    	
    	List<Model> manifestFields = new ArrayList<Model>();
    	if (manifest!=null) {
	    	// Only the summary fields are copied, in that list's order; a field missing from the
	    	// manifest is skipped rather than shown empty.
	    	for(String fieldName: ManifestUtils.FIELDS_SUMMARY) {
	    		String value = manifest.getMainAttributes().getValue(fieldName);
	    		if (value!=null) {
	    			Model fieldModel = new Model();
	    			// Build-Time is the one field passed through toLocalTZ; if it cannot be parsed
	    			// it is shown as stored.
	    			if (fieldName.equals("Build-Time")) {
	         	    	value = toLocalTZ(value);
	    			}
	    			fieldModel.put("fieldName", fieldName);
	    			fieldModel.put("fieldValue", value);
	    			manifestFields.add(fieldModel);
	    			log.debug("Added Manifest field: " + fieldName + " = " + value);
	    		}
	    	}
    	}
    	model.put("manifestFields", manifestFields);

        // Unlike manifest, eeDataStatistics and scheduler are read here without a null check.
        model.put("eeDataStatistics", eeDataStatistics.toModelList());
        
		List<Model> jobsModel = new ArrayList<Model>();
        // Jobs of all groups are flattened into one list, group by group, so the grouping does not
        // survive in the model.
        for(JobGroup jobGroup: scheduler.jobGroups) {
            for(SchedulerJob schedulerJob: jobGroup.schedulerJobs) {
                Model jobModel = schedulerJob.toModel();
                jobsModel.add(jobModel);
            }
        }
        model.put("schedulerJobs", jobsModel);
        List<Model> ceModel = new ArrayList<Model>();
        for(CurrentlyExecutingJob ceJob: scheduler.currentlyExecutingJobs) {
        	ceModel.add(ceJob.toModel());
        }
        model.put("currentlyExecutingJobs", ceModel);        
        
    	return model;
    }

    
    
    /**
     * Parses and re-formats with DATETIME_TZ, so a parsable value comes back as that format
     * renders the same instant; a ParseException is swallowed and the input returned unchanged.
     */
    private static String toLocalTZ(String timestampString) {
    	try {
    		Date timestamp = DateFormat.DATETIME_TZ.getSimpleDateFormat().parse(timestampString);
    		return DateFormat.DATETIME_TZ.getSimpleDateFormat().format(timestamp);
    	} catch (ParseException pe) {
    		// OK
    	}
    	return timestampString;    	
    }
}
