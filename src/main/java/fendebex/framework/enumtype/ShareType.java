/*
 * Share destinations, with kShareTypeAll first; some targets come in separate link, text and
 * picture variants.
 */
package fendebex.framework.enumtype;

// Share targets.
public enum ShareType {
	kShareTypeAll,
	kShareTypeSinaWeibo,
	kShareTypeQQZone,
	kShareTypeWeixin,
	kShareTypeQQFriend,
	kShareTypeTecentWeibo,
	kShareTypeRenren,
	kShareTypeYixin,
	kShareTypeLineForText,
	kShareTypeLineForPic,
	kShareTypeFacebookForLink,
	kShareTypeFacebookForText,
	kShareTypeFacebookForPic
}
