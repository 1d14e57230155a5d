/*
 * Summarises one persons export file: its size, its creation time, how many people it holds and
 * how they split by the iswetenschapper flag. build parses the file as Personen, counts, and then
 * runs computeOkay against bounds read from Configuration. toModel exposes each field under a key
 * of the same name. The fields are JAXB elements, so instances can be marshalled inside
 * EEStatisticsList.
 */
package nl.mimevia.pf.jaxb.pf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import nl.mimevia.pf.Configuration;

import org.mokolo.commons.jaxb.TimestampAdapter;

public class EEStatistics {
    
    @XmlElement
    public String name;
    
    @XmlElement
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Date creationTimestamp;
    
    @XmlElement
    public Long sizeBytes;
    
    @XmlElement
    public Integer count;
    
    @XmlElement
    public Integer countWetenschappelijk;
    
    @XmlElement
    public Integer countOndersteunend;
    
    @XmlElement
    public Boolean okay;
    
    @XmlElement
    public String notOkayReason;
    
    /**
     * The file length is read before parsing, and the stream is closed in finally even when
     * parsing fails. The creation time comes from the parsed document, not from the file.
     */
    public static EEStatistics build(String name, File file) throws IOException, JAXBException {
        final EEStatistics stats = new EEStatistics();
        stats.name = name;
        stats.sizeBytes = file.length();
        
        final InputStream is = new FileInputStream(file);
        
        try {
            final Personen personen = Personen.parseXml(is);
            
            stats.creationTimestamp = personen.creationTimestamp;
            stats.count = personen.personen.size();
            {
                // iswetenschapper is unboxed here, so each person needs that element; true counts
                // as scientific and false as supporting.
                int w = 0;
                int o = 0;
                for (Persoon p : personen.personen) {
                    if (p.iswetenschapper) {
                        w++;
                    } else {
                        o++;
                    }
                }
                stats.countWetenschappelijk = w;
                stats.countOndersteunend = o;
            }
            
            // Must run after count and countWetenschappelijk are set, because it reads both.
            stats.computeOkay();
            
            return stats;
        
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    
    /**
     * Checks in order: minimum count, maximum count, then the minimum and maximum scientific
     * fraction; the first check that fails sets okay to false and records the reason. For example,
     * a minimum of 1000 and a count of 900 gives "Count .LT. 1000". Multiplying by 1.0 forces
     * floating-point division, so 300 of 1000 becomes 0.3 rather than 0. notOkayReason stays null
     * when every check passes.
     */
    private void computeOkay() {
        okay = true;
        if (count < Configuration.getConfiguration().getEEDataMinCount()) {
            okay = false;
            notOkayReason = "Count .LT. " + Configuration.getConfiguration().getEEDataMinCount();
        } else if (count > Configuration.getConfiguration().getEEDataMaxCount()) {
            okay = false;
            notOkayReason = "Count .GT. " + Configuration.getConfiguration().getEEDataMaxCount();
        } else if ((1.0 * countWetenschappelijk / count) < Configuration.getConfiguration().getEEDataMinFractionScientific()) {
            okay = false;
            notOkayReason = "Scientific / Count .LT. " + Configuration.getConfiguration().getEEDataMinFractionScientific();
        } else if ((1.0 * countWetenschappelijk / count) > Configuration.getConfiguration().getEEDataMaxFractionScientific()) {
            okay = false;
            notOkayReason = "Scientific / Count .GT. " + Configuration.getConfiguration().getEEDataMaxFractionScientific();
        }
    }
    
    /**
     * Each key equals the field name, so templates can use the same names.
     */
    public Model toModel() {
        final Model model = new Model();
        
        model.put("name", name);
        model.put("creationTimestamp", creationTimestamp);
        model.put("sizeBytes", sizeBytes);
        model.put("count", count);
        model.put("countWetenschappelijk", countWetenschappelijk);
        model.put("countOndersteunend", countOndersteunend);
        model.put("okay", okay);
        model.put("notOkayReason", notOkayReason);
        
        return model;
    }
}
