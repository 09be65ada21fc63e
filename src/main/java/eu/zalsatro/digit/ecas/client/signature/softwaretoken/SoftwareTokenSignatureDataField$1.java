package eu.zalsatro.digit.ecas.client.signature.softwaretoken;
