// Stand-in for IAIK's AlgorithmID: names the signature algorithm for the JCA.
package iaik.asn1.structures;

public class AlgorithmID {
	
	public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("SHA1withRSA");
	
	private String name;
	
	private AlgorithmID(String name) {
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
