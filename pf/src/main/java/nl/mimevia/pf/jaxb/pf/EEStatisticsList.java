/*
 * Root element ee-statistics-list, holding one ee-statistics element per EEStatistics; toModelList
 * converts the entries in list order through EEStatistics.toModel.
 */
package nl.mimevia.pf.jaxb.pf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;


@XmlRootElement(name = "ee-statistics-list")
public class EEStatisticsList {
    
    @XmlElement(name = "ee-statistics")
    public List<EEStatistics> list = new ArrayList<EEStatistics>();
    
    public List<Model> toModelList() {
        final List<Model> modelList = new ArrayList<Model>();
        
        for (EEStatistics stats : list) {
            modelList.add(stats.toModel());
        }
        
        return modelList;
    }

}
