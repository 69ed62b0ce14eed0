/*
 * Lists the module kinds the server identifies by number, each with a display label. getByCode
 * maps a server ModuleID to its constant, and getFileName gives the png name of the module's
 * background image file.
 */
package com.caltedor.girondeconduite.data_loader;

public enum ModuleType 
{
	ACCUEIL(0,"Accueil"),
	FLYER(1,"Flyer"),
	PRODUITS(2,"Produits"),
	PANIER(3,"Panier"),
	PHOTOS(4,"Photos"),
	VIDEOS(5,"Videos"),
	ENSEIGNES(6,"Enseignes"),
	ACTUALITES(7,"Actualites"),
	LIVRE_DE_OR(8,"Livre d'or"),   
	RESERVATION(9,"Reservation"),
	INFORMATIONS(10,"Informations"),
	TEXTE(11,"Texte"),
	QUIZZ(12,"Quizz"),
	ACTIVER_CALCUL_POIDS(13,"Activer le calcul du poids idéal"),
	ACTIVER_CALCUL_TAILLE(14,"Activer le calcul du m2"),
	ACTIVER_CALCUL_POURBOIRE(15,"Activer le calcul de pourboire"),
	TEXTES_FORMATE(16,"Textes Formate"),
	COMPTE_CLIENT(17,"Compte Client");
	
	
	
	
	int code;
	String label;
	
	private ModuleType(int code,String label) {
		this.code = code;
		this.label = label;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	public static ModuleType getByCode( int code)
	{
		ModuleType moduleType =null;
		
		// Scans every constant; codes are distinct, so at most one matches, and an unknown code
		// returns null.
		for (ModuleType type : values()) 
			if(type.getCode() == code)
				moduleType=type;
		
		return moduleType; 
	}
	
	public String getFileName()
	{
		// E.g. LIVRE_DE_OR gives "livre_de_or.png".
		return name().toLowerCase()+".png";
	}

}
