/*
 * JAXB-bound status of one scheduler job. The running flag and fire time are written as XML
 * attributes, and the class name and next fire time as elements, with both times converted by
 * TimestampNoTZAdapter. toModel copies all four fields into a Model, giving the same data as
 * string-keyed pairs.
 */
package nl.mimevia.pf.jaxb.pf;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.mokolo.commons.jaxb.TimestampNoTZAdapter;

public class SchedulerJob {
  // ---------------------------------------------------------------------------------- currentlyRunning
  @XmlAttribute(name = "currently-running")
  public boolean currentlyRunning;

  // ---------------------------------------------------------------------------------- fireTime
  @XmlAttribute(name = "fire-time")
  @XmlJavaTypeAdapter(TimestampNoTZAdapter.class)
  public Date fireTime;

  // ---------------------------------------------------------------------------------- ClassName
  @XmlElement
  public String className;

  // ---------------------------------------------------------------------------------- nextFireTime
  @XmlElement
  @XmlJavaTypeAdapter(TimestampNoTZAdapter.class)
  public Date nextFireTime;

  // ---------------------------------------------------------------------------------- toModel()
  public Model toModel() {
    // Keys are the Java field names, not XML names such as "fire-time". currentlyRunning is stored
    // as a boxed Boolean, and null dates are stored as null values.
    Model model = new Model();
    model.put("currentlyRunning", currentlyRunning);
    model.put("fireTime", fireTime);
    model.put("className", className);
    model.put("nextFireTime", nextFireTime);
    return model;
  }
}
