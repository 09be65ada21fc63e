package eu.zalsatro.digit.ecas.client.jaas;
