/*
 * Holds one purchase's data as plain strings while a payment runs. Payment sets the title, order
 * id and status, a MyAsyncRequest receives the object and may return a filled one, and Payment
 * then reads the id, price, title, description and status. No field is checked or defaulted, so
 * any getter may return null until its setter has run.
 */
package com.velritix.inapppayment;

 final class ItemDetails {
	/**
	 * status is the field that decides the outcome: finishPayment compares it, ignoring case,
	 * against decoded words to pick success, failure or cancel.
	 */
	private String itemPrice,itemTitle, orderId, itemId, itemDescription, itemName, status;
	private String receipt;

	protected final String getItemTitle() {
		return itemTitle;
	}

	protected final void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	protected final String getOrderId() {
		return orderId;
	}

	protected final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	protected final String getItemPrice() {
		return this.itemPrice;
	}

	protected final void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	protected final String getItemId() {
		return this.itemId;
	}

	protected final void setItemId(String itemId) {
		this.itemId = itemId;
	}

	protected final String getItemDescription() {
		return this.itemDescription;
	}

	protected final void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	protected final void setItemName(String itemName) {
		this.itemName = itemName;
	}

	protected final String getStatus() {
		return this.status;
	}

	protected final void setStatus(String status) {
		this.status = status;
	}

	
	protected final void setReceipt(String receipt)
	{
		this.receipt = receipt;
	}
}
