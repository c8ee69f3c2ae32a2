// Stand-in for IAIK's Name: a distinguished name, kept as it was written.
package iaik.asn1.structures;

public class Name {
	
	private String dn;
	
	public Name(String dn) {
		this.dn = dn;
	}
	
	public String toString(){
		return dn;
	}
}
