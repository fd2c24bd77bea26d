// Stand-in for a compiled lambda's captured flag; Java, because Kotlin sources may not declare the kotlin package.
package kotlin.jvm.internal;

public class m_2 {
    public boolean i;
}
