package au.gov.pelvedex.transport.speedadviser.match.weight;

/** Abstract base class for speed zone Weighting Factors. */
public abstract class AbstractWeightingFactor implements IWeightingFactor
{
	/** Provided when constructing an instance. */
	private final String name;
	
	/** 
	 * Constructor.
	 * @param name The name of the weighting factor to be used for debug purposes.
	 */
	public AbstractWeightingFactor(String name)
	{
		// The name is only stored and returned by name(); no weight() implementation here reads
		// it.
		this.name = name;
	}
	
	/** @return The name of this weighting factor. */
	@Override
	public String name() 
	{
		return name;
	}
}
