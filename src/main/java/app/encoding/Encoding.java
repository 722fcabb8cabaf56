/*
 * Immutable named value whose equality and hash depend only on the name.
 */
package app.encoding;


public final class Encoding
{
    public final String name;
    public Encoding(String name)
    {
        // Rejecting null here lets equals and hashCode use name without null checks.
        if(name == null)throw new NullPointerException("name is null");
        this.name = name;
    }
    @Override public final boolean equals(Object object)
    {
        if(this == object)return true;
        if(!(object instanceof Encoding))return false;
        Encoding encoding = (Encoding)object;
        return name.equals(encoding.name);
    }
    @Override public final int hashCode()
    {
        return name.hashCode() ^ 1000003;
    }
    @Override public final String toString()
    {
        // For the name UTF-8 this gives Encoding{name="UTF-8"}.
        return new StringBuilder("Encoding{name=\"").append(name).append("\"}").toString();
    }
}
