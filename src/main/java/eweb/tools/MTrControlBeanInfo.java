/*
 * Empty bean information for MTrControl, using SimpleBeanInfo's defaults throughout.
 */
package eweb.tools;

import java.beans.SimpleBeanInfo;

public class MTrControlBeanInfo extends SimpleBeanInfo {
}
