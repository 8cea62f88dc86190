/*
 * Two kinds, DEFAULT and STRING, each with an empty constant body.
 */
package print.io;

public enum ValueKind
{

    DEFAULT {

    }, STRING {

    };

}
