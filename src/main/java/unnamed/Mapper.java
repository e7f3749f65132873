/*
 * A function-style interface: apply maps one object to another. equals is redeclared with a
 * @CheckForNull parameter.
 */
package unnamed;

import javax.annotation.CheckForNull;

public interface Mapper {
    Object apply(Object obj);

    boolean equals(@CheckForNull Object obj);
}
