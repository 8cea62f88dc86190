package print.io.piopublic;

import java.io.Serializable;

/**
 * The featured item a host app may set on its configuration; it is kept with the rest of the
 * configuration and read back through PIOConfig.getHeroItem.
 */
public class HeroItem implements Serializable {
	/**
	 * Fixed so stored configurations that hold a hero item still deserialize.
	 */
	private static final long serialVersionUID = 1L;
}
