/*
 * Orders result items by volume, highest first, and treats any pair that is not two Publication
 * instances as equal.
 */
package nl.mimevia.pf.jaxb.pure;

import java.io.Serializable;
import java.util.Comparator;

public class ReverseVolumeNumberComparator implements Comparator<ResultItem>, Serializable {

    private static final long serialVersionUID = 5065809836056732368L;

    @Override
    public int compare(ResultItem ri1, ResultItem ri2) {
        if (ri1 instanceof Publication && ri2 instanceof Publication) {
            Publication p1 = (Publication) ri1;
            Publication p2 = (Publication) ri2;
            try {
                // When both CentER volumes are present, their compareTo decides, reversed.
                // Otherwise the plain volume strings are parsed as integers, so "10" sorts before
                // "9".
                if (p1.getVolumeCentER() != null && p2.getVolumeCentER() != null) {
                    return p2.getVolumeCentER().compareTo(p1.getVolumeCentER());
                } else {
                    int p1int = Integer.parseInt(p1.volume);
                    int p2int = Integer.parseInt(p2.volume);
                    return Integer.compare(p2int, p1int);
                }
            } catch (NumberFormatException e) {
                // Reached when a volume is null or not numeric: two strings compare reversed, so
                // "9" comes before "10a", and a null volume makes the pair equal.
                if (p1.volume != null && p2.volume != null) {
                    return p2.volume.compareTo(p1.volume);
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }
}
